/*
 * Pairs an enabled flag with a list of PmEntry objects.
 */
package unnamed;

import com.brarilia.optimizer.pm.model.PmEntry;

import java.util.List;

public final class PmEntryState {

    public boolean enabled;

    public List<PmEntry> entries;

}
