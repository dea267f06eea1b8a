// Stand-in for the result of Google Play in-app billing v3 calls (part of the billing helper, see IabHelper):
// the response code (0 = OK; the helper's own codes are negative) and its message.
package unnamed;

public class IabResult {
    public int response;
    public String message;

    public IabResult(int response, String message) {
        // The message is kept as given; the in-app billing sample's IabResult appends a response
        // description, or uses one alone when the message is empty.
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
