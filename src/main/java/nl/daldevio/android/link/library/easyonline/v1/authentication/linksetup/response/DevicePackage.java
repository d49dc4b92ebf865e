package nl.daldevio.android.link.library.easyonline.v1.authentication.linksetup.response;

/**
 * The reply to unlinking an appliance. The cloud answers with an empty body, so the listener gets
 * null.
 */
public class DevicePackage {
}
