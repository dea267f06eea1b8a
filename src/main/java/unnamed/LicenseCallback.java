/*
 * Receives the outcome of a license list request: the filtered licenses or an error message.
 */
package unnamed;

import com.brarilia.common.licensing.models.restful.License;

import java.util.List;

public interface LicenseCallback {
    void onError(String message);

    void onLicenses(List<License> licenses);
}
