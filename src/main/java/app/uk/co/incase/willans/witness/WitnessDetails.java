package app.uk.co.incase.willans.witness;

/**
 * The witness's own details as the witness enters them; null fields are left unchanged.
 */
public class WitnessDetails {
    private String name;
    private String email;
    private String phone_number;

    /**
     * Fields are stored as given; none is checked or required here.
     */
    public WitnessDetails(String name, String email, String phone_number) {
        this.name = name;
        this.email = email;
        this.phone_number = phone_number;
    }
}
