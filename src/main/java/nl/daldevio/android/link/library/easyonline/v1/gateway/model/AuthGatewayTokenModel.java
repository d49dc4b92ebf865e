package nl.daldevio.android.link.library.easyonline.v1.gateway.model;

/**
 * The appliance as the cloud returns it after linking it to the account.
 */
public class AuthGatewayTokenModel extends AuthGatewayModel {
}
