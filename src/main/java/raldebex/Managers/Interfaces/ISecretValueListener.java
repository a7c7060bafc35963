/*
 * Secret value callbacks: loading flag, success, status change, and a failure that passes an
 * MPCConnection instead of an Exception.
 */
package raldebex.Managers.Interfaces;

import raldebex.Connection.MPCConnection;
import raldebex.Enums.SecretValueStatus;

public interface ISecretValueListener {
	void secretValueIsLoading(boolean isLoading);
	void secretValueSucceeded();
	void secretValueFailed(MPCConnection connection);

	void secretValueStatusChanged(SecretValueStatus newStatus);
}
