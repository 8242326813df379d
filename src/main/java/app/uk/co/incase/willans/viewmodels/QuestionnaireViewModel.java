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

import java.util.List;

/**
 * One questionnaire as the database holds it. init has the API's copy loaded into the database;
 * the question list follows the database once that load has ended, so its first list is the
 * loaded one, and a new list follows each write to the questions, as the pages advance on it.
 */
public class QuestionnaireViewModel extends AndroidViewModel {
    private LiveData<app.uk.co.incase.willans.roommodel.Questionnaires> questionnaireLiveData;
    private LiveData<List<QuestionnaireSignature>> questionnaireSignaturesLiveData;
    private final MediatorLiveData<List<Question>> questionList = new MediatorLiveData<>();

    public QuestionnaireViewModel(@NonNull Application application) {
        super(application);
    }

    public boolean isInitialized() {
        return questionnaireLiveData != null;
    }

    public void init(long questionnaireId) {
        AppDatabase db = AppDatabase.getDatabase(getApplication());
        questionnaireLiveData = db.questionnairesDao().getQuestionnaire(questionnaireId);
        questionnaireSignaturesLiveData = db.questionnairesDao().getQuestionnaireSignatures(questionnaireId);
        LiveData<List<Question>> storedQuestions = db.questionsDao().getQuestionsList(questionnaireId);
        Questionnaires.getInstance(getApplication()).refreshQuestionnaire(questionnaireId,
                () -> questionList.addSource(storedQuestions, questionList::setValue));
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
