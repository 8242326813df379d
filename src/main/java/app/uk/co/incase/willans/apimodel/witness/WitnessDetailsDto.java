/*
 * A witness's id, name, email and phone number; only name and email have getters.
 */
package app.uk.co.incase.willans.apimodel.witness;

public class WitnessDetailsDto {
    private String id;
    private String name;
    private String email;
    private String phone_number;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
