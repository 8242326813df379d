package app.uk.co.incase.willans.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.repositories.Questionnaires;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.roommodel.QuestionnaireSignature;

import java.util.ArrayList;
import java.util.List;

/**
 * One questionnaire as the database holds it. init has the API's copy loaded into the database;
 * the question list follows the database once that load has ended, so its first list is the
 * loaded one. Each list rebuilds the pages, so a new list follows a write that changes a question
 * or stores an answer (the pages advance on it), and not one that changes nothing else.
 */
public class QuestionnaireViewModel extends AndroidViewModel {
    private LiveData<app.uk.co.incase.willans.roommodel.Questionnaires> questionnaireLiveData;
    private LiveData<List<QuestionnaireSignature>> questionnaireSignaturesLiveData;
    private final MediatorLiveData<List<Question>> questionList = new MediatorLiveData<>();
    private List<String> shownQuestions;
    private int shownSavedAnswers;

    public QuestionnaireViewModel(@NonNull Application application) {
        super(application);
    }

    public boolean isInitialized() {
        // True once init has run.
        return questionnaireLiveData != null;
    }

    public void init(long questionnaireId) {
        AppDatabase db = AppDatabase.getDatabase(getApplication());
        questionnaireLiveData = db.questionnairesDao().getQuestionnaire(questionnaireId);
        questionnaireSignaturesLiveData = db.questionnairesDao().getQuestionnaireSignatures(questionnaireId);
        LiveData<List<Question>> storedQuestions = db.questionsDao().getQuestionsList(questionnaireId);
        Questionnaires questionnaires = Questionnaires.getInstance(getApplication());
        questionnaires.refreshQuestionnaire(questionnaireId,
                () -> questionList.addSource(storedQuestions, questions -> {
                    List<String> state = new ArrayList<>();
                    for (Question q : questions) {
                        // One string per question from the fields that matter; the lists compare
                        // in order, so a reorder counts as a change too.
                        state.add(q.getId() + q.isEnabled() + q.getRead_at() + q.getValue());
                    }
                    // A new saved-answer count forces a new list even when no question changed.
                    int savedAnswers = questionnaires.getSavedAnswers();
                    // On the first list shownQuestions is null, so that list is always sent.
                    if (!state.equals(shownQuestions) || savedAnswers != shownSavedAnswers) {
                        shownQuestions = state;
                        shownSavedAnswers = savedAnswers;
                        questionList.setValue(questions);
                    }
                }));
    }

    public LiveData<app.uk.co.incase.willans.roommodel.Questionnaires> getQuestionnaireLiveData() {
        return questionnaireLiveData;
    }

    public LiveData<List<QuestionnaireSignature>> getQuestionnaireSignaturesLiveData() {
        return questionnaireSignaturesLiveData;
    }

    /** Every question of the questionnaire, disabled ones too, in order. */
    public LiveData<List<Question>> getQuestionList() {
        return questionList;
    }
}
