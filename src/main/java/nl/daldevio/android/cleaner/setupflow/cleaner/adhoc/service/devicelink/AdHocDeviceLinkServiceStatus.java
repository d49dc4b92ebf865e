/*
 * Steps and outcomes of the ad hoc link task, sent as the status extra of each broadcast.
 * ERROR_CONNECTION_WITH_CLEANER_LOST covers failures in steps 2 to 4 that arrive with no response
 * from the cleaner.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.devicelink;

public enum AdHocDeviceLinkServiceStatus {

    READY,

    GET_LINK_CHALLENGE_RESPONSE,
    ERROR_GETTING_LINK_CHALLENGE_RESPONSE,

    GET_CONFIG_HANDSHAKE,
    ERROR_GETTING_CONFIG_HANDSHAKE,

    SEND_WIFI_CREDENTIALS_TO_DEVICE,
    ERROR_SENDING_WIFI_DATA_TO_CLEANER,

    WAIT_FOR_CLEANER_TO_CONNECT,
    ERROR_CLEANER_DID_NOT_DROP_CONNECTION,
    ERROR_CLEANER_DID_NOT_CONNECT,

    LINKING_DEVICE_TO_ACCOUNT,
    ERROR_COULD_NOT_LINK_CLEANER_TO_ACCOUNT,
    LINK_SUCCEEDED,

    ERROR_CONNECTION_WITH_CLEANER_LOST;



}
