/*
 * Holds a string value with a SecretValueStatus, filled by loadValue and written by saveValue.
 */
package raldebex.Managers.Interfaces;

import raldebex.Enums.SecretValueStatus;

public interface ISecretValue {
	public SecretValueStatus getStatus();
	public void setStatus(SecretValueStatus status);

	public String getValue();
	public void setValue(String value);

	public void loadValue();
	public void saveValue(String value);

	/**
	 * Listeners are added and removed rather than set singly, so several can observe one value.
	 */
	public void addSecretValueListener(ISecretValueListener listener);
	public void removeSecretValueListener(ISecretValueListener listener);

}
