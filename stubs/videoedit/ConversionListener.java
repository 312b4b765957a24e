/* Stand-in for the video-edit module's conversion callback (not served): called on the main thread. */
package videoedit;

public interface ConversionListener {
    void onSuccess();

    void onFailure();
}
