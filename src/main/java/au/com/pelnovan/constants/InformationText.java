/*
 * Only declares the InfoText enum, with one constant per information page.
 */
package au.com.pelnovan.constants;

/**
 * The information pages whose texts the server sends and the app keeps for offline reading.
 */
public class InformationText {

    public enum InfoText {
        ABOUT,
        DISCLAIMER,
        PRIVACY_POLICY,
        TERMS_OF_USAGE
    }
}
