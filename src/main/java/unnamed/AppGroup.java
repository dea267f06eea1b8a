/*
 * Bundles a title, a description and a list of applications in public, mutable fields; the
 * constructor turns a null list into a new empty one and keeps any other list shared, not copied.
 */
package unnamed;

import com.brarilia.optimizer.model.AmApplicationInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppGroup {
	public String title, description;
	public List<AmApplicationInfo> apps;

	public AppGroup(String title, String description, List<AmApplicationInfo> apps) {
		this.title = title;
		this.description = description;
		if (apps == null) {
			this.apps = new ArrayList<AmApplicationInfo>();
		} else {
			this.apps = apps;
		}
	}
}
