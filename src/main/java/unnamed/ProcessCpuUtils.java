/*
 * Sums CPU time per UID from /proc, using hidden android.os.Process and android.os.FileUtils
 * methods found by reflection. The static block resolves each method once and leaves null for any
 * that is missing. getCpuTimeByUid lists the pids, maps each one to a UID, and adds its user plus
 * system time in milliseconds to that UID's total. An unavailable step gives an empty, 0 or -1
 * result.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

@Deprecated
public class ProcessCpuUtils {
	private static final String TAG = "zu";
	/**
	 * Format flags passed unchanged to readProcFile; afterwards the code reads the second and
	 * third long slots as utime and stime.
	 */
	private static final int[] statFields = new int[] {
			// (0)tid    (1)cmd      (2)state
			0x00000020, 0x00001220, 0x00000020,
			// (3)ppid    (4)pgrp     (5)session
			0x00000020, 0x00000020, 0x00000020,
			// (6)tty_nr  (7)tpgid    (8)flags
			0x00000020, 0x00000020, 0x00000020,
			// (9)minf    (10)cminf    (11)majf
			0x00000020, 0x00000020, 0x00000020,
			// (12)cmajf  (13)utime   (14)stime
			0x00000020, 0x00002020, 0x00002020 };

	private static Method getUidMethod = null;
	private static Method getUidForPidMethod = null;
	private static Method getPidsMethod = null;
	private static Method readProcFileMethod = null;

	static {
		// Each lookup sits in its own try, so one missing method does not stop the others;
		// LinkageError is also caught for the FileUtils class.
		try {
			final Class<?> fileUtilsClazz = Class.forName("android.os.FileUtils");
			getUidMethod =
					fileUtilsClazz.getMethod("getUid", new Class[] { String.class });
		} catch (final NoSuchMethodException e) {
		} catch (final ClassNotFoundException e) {
		} catch (LinkageError ignored) {

		}
		final Class<?> processUtilsClazz = android.os.Process.class;

		try {
			getUidForPidMethod =
					processUtilsClazz.getMethod("getUidForPid", new Class[] { int.class });
		} catch (final NoSuchMethodException e) {
		}
		try {
			getPidsMethod = processUtilsClazz
					.getMethod("getPids", new Class[] { String.class, int[].class });
		} catch (final NoSuchMethodException e) {
		}
		try {
			readProcFileMethod = processUtilsClazz
					.getMethod("readProcFile",
							new Class[] { String.class, statFields.getClass(),
										  String[].class, long[].class, float[].class });
		} catch (final NoSuchMethodException e) {
		}
	}

	public static HashMap<Integer, Long> getCpuTimeByUid() {
		HashMap<Integer, Long> resultMap = new HashMap<>();
		final int[] pidsArr = getPids();
		if (pidsArr == null) {
			return resultMap;
		}

		// Negative pids and UIDs are skipped; getProcessCpuTime returns 0 when it cannot read, so
		// an unreadable process still creates its UID's entry with 0 added.
		for (int pid : pidsArr) {
			if (pid >= 0) {
				final int uid = getUidForProcess(pid);

				if (uid >= 0) {
					final long cpuTime = getProcessCpuTime(pid);

					if (cpuTime >= 0) {
						long totalCpuTime = 0;
						if (resultMap.containsKey(uid)) {
							totalCpuTime = resultMap.get(uid);
						}
						totalCpuTime += cpuTime;
						resultMap.put(uid, totalCpuTime);
					}
				}
			}
		}

		return resultMap;
	}

	private static long getProcessCpuTime(final int pid) {
		final String procFile = "/proc/" + pid + "/stat";
		long cpuTime = 0;

		if (null != readProcFileMethod) {
			// Only slots 1 and 2 are read after the call; e.g. utime 150 and stime 50 jiffies give
			// 2000 ms.
			final long myLongArr[] = new long[3];
			Boolean resultStatus = false;
			try {
				final String[] myStringArr = new String[1];
				resultStatus = (Boolean) readProcFileMethod
						.invoke(null, procFile, statFields, myStringArr, myLongArr,
								null);
				if (resultStatus) {
					final long utime = myLongArr[1];
					final long stime = myLongArr[2];
					// jiffies count 10ms
					cpuTime = (utime + stime) * 10;
				}
			} catch (final IllegalAccessException e) {
			} catch (final InvocationTargetException ex) {
			}
		}

		return cpuTime;
	}

	private static int[] getPids() {
		if (null != getPidsMethod) {
			try {
				// A null result is passed on and caught by the null check in getCpuTimeByUid; a
				// failed call falls through to an empty array.
				return (int[]) getPidsMethod.invoke(null, "/proc", new int[0]);
			} catch (final IllegalAccessException e) {
			} catch (final InvocationTargetException e) {
			}
		}
		return new int[0];
	}

	private static int getUidForProcess(final int pid) {
		int uid = -1;
		final String statPath = "/proc/" + pid + "/stat";

		// FileUtils.getUid on the stat path is tried first, and only a positive UID from it is
		// accepted; otherwise Process.getUidForPid decides.
		if (null != getUidMethod) {
			try {
				uid = (Integer) getUidMethod.invoke(null, statPath);
				if (uid > 0) {
					return uid;
				}
			} catch (final IllegalAccessException e) {
			} catch (final InvocationTargetException e) {
			}
		}

		if (null != getUidForPidMethod) {
			try {
				uid = (Integer) getUidForPidMethod.invoke(null, pid);
				if (uid > 0) {
					return uid;
				}
				// A non-positive UID is returned as is only while /proc/<pid>/stat still exists,
				// so UID 0 can come back for a live process, while a vanished one gives -1.
				if (!new File(statPath).exists()) {
					return -1;
				}
				return uid;
			} catch (final IllegalAccessException e) {
			} catch (final InvocationTargetException e) {
			}
		}

		return -1;
	}

}
