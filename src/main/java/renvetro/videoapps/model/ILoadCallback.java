/*
 * Reports the outcome of a load: onSuccess carries no data, and onFailure carries the Exception.
 */
package renvetro.videoapps.model;

public interface ILoadCallback {
    void onSuccess();
    void onFailure(Exception error);
}
