package app.uk.co.incase.willans.apimodel.Users;

import app.uk.co.incase.willans.apimodel.Updates.UpdateCaseDto;

import java.util.List;

/**
 * The user's cases, without their updates.
 */
public class UserCaseDto {
    private List<UpdateCaseDto> cases;

    /**
     * Each case here gives no updates from toCaseUpdates.
     */
    public List<UpdateCaseDto> getCases() {
        return cases;
    }
}
