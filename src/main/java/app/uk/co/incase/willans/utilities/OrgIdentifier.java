package app.uk.co.incase.willans.utilities;

// This class is only here because the Org identifier is used in a few places, and is
// hardcoded and organisation-specific, so is better here to set once for each install

public class OrgIdentifier {
    /**
     * Sent to the flag service as the organisation_identifier user attribute.
     */
    public static String ORG_IDENTIFIER = "willans";
}
