/*
 * Shared constants: a minimum cache size in bytes for cache scans, and lowercase, dot-free
 * extension lists for image, video, audio and junk files.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public interface AppConstants {
	interface CacheScan {
		/**
		 * 20000 bytes: the cache scans leave out smaller caches.
		 */
		Long MIN_CACHE_SIZE = 20000L;
	}

	interface FileTypes {
		List<String> IMAGE_EXTENSIONS = Arrays.asList("png", "jpg", "jpeg");
		List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "avi", "mkv", "mov", "flv", "wmv");
		List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav");
		List<String> JUNK_EXTENSIONS = Arrays.asList("zip", "tmp", "apk");
	}
}
