/*
 * Reports the outcome of a conversion: the resulting File on success, or the Exception on failure.
 */
package renvetro.videoapps.model;

import java.io.File;

public interface IConvertCallback {
void onSuccess(File convertedFile);
void onFailure(Exception error);
}
