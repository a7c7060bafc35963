/*
 * Four states a secret value can be in: None, Loading, Done or Error.
 */
package raldebex.Enums;

public enum SecretValueStatus {
 None,Loading,Done,Error	
}
