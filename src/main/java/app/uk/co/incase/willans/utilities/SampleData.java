/*
 * Builds fixed lists of cases and case updates in memory, with fresh objects on each call; every
 * Date argument is the moment of the call, so two calls give different timestamps.
 */
package app.uk.co.incase.willans.utilities;

import app.uk.co.incase.willans.roommodel.Case;
import app.uk.co.incase.willans.roommodel.CaseUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SampleData {

    public static List<Case> getCases(){

        List<Case> sampleData = new ArrayList<>();

        // Five cases with ids 0 to 4 from the loop counter; every other argument is the same, so
        // only the id tells them apart.
        for (int i = 0; i <5; i++) {
            Case newCase = new Case(i, "title1", "subject1", "abc solicitors", "solicitor", 0);
            sampleData.add(newCase);
        }

        return sampleData;
    }

    public static List<CaseUpdate> getUpdates(){

        List<CaseUpdate> caseUpdates = new ArrayList<>();

        CaseUpdate update1 = new CaseUpdate(
                1L,
                "update 1 type",
                "update 1 actionTitle",
                "update 1 filename",
                2.0f,
                0,
                null,
                new Date(),
                new Date(),
                new Date(),
                1L,
                "Terry O'Thomas"
        );

        CaseUpdate update2 = new CaseUpdate(
                2L,
                "message",
                "update 2 actionTitle",
                "update 1 filename",
                3.0f,
                1,
                null,
                new Date(),
                new Date(),
                new Date(),
                1L,
                "Bob Dave"
        );

        // The third update is the only one whose seventh argument is a Date instead of null.
        CaseUpdate update3 = new CaseUpdate(
                3L,
                "update 3 type",
                "update 3 actionTitle",
                "update 3 filename",
                1.0f,
                0,
                new Date(),
                new Date(),
                new Date(),
                new Date(),
                1L,
                "The Message Sender"
        );


        // Returned in the order 1, 2, 3, matching their first arguments.
        caseUpdates.add(update1);
        caseUpdates.add(update2);
        caseUpdates.add(update3);

        return caseUpdates;
    }

}
