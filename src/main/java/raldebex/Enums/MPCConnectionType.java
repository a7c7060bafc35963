/*
 * Tags each MPCConnection with the request it carries, so a shared listener callback such as
 * connectionSucceeded can branch on which call answered.
 */
package raldebex.Enums;

public enum MPCConnectionType {

	DeviceRegisteration,
	Feed,
	
	Login,
	DownloadPath,
	Follow,
	UnFollow,
	like,
	unlike,
	save,
	SaveAs,
	delete,
	changePassword,
	resetPassword,
	SignUp,
	ChangeEmail,
	Profile,
	PostEpisode,
	AddtextComment,
	AddvoiceComment,
	TwitterLogin,
	Logout,
	FacebookLogin,
	TRACKSTARTED,
	TRACKPAUSED,
	TRACKUPDATE,
	TRACKCOMPLETED,
	UpdateDevice, 
	PushNotficationSettings,
	TestPushNotification

}
