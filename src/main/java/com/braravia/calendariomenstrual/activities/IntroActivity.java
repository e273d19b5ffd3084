/*
 * Hosts the intro as five fragments kept in one container, with the visible one chosen by the step
 * index, which survives restarts through the saved state. onCreate adds or recovers the fragments
 * and shows the current one. The arrows move the index through showStep, and next on the last step
 * calls finishWizard. A writable database is opened on create, handed to the fragments through
 * getDB and closed in onDestroy.
 */
package com.braravia.calendariomenstrual.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braravia.calendariomenstrual.DatabaseHelper;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.fragments.intro.IntroFifthFragment;
import com.braravia.calendariomenstrual.fragments.intro.IntroFirstFragment;
import com.braravia.calendariomenstrual.fragments.intro.IntroFourthFragment;
import com.braravia.calendariomenstrual.fragments.intro.IntroSecondFragment;
import com.braravia.calendariomenstrual.fragments.intro.IntroThirdFragment;

/**
 * First-run wizard: the five intro steps in turn, with back and next arrows. Every step stays
 * attached (hidden when not current), so the last next can save steps two to five before opening
 * MainActivity.
 */
public class IntroActivity extends AppCompatActivity {

    private SQLiteDatabase database;
    private final Fragment[] steps = new Fragment[5];
    private int step = 0;
    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        database = new DatabaseHelper(this, null).getWritableDatabase();
        if (savedInstanceState != null) {
            // Restores the step shown before the restart; a fresh start begins at 0.
            step = savedInstanceState.getInt("step");
        }

        // Fresh instances are built on every create but used only for tags the manager has not
        // restored.
        Fragment[] fresh = {new IntroFirstFragment(), new IntroSecondFragment(), new IntroThirdFragment(),
                new IntroFourthFragment(), new IntroFifthFragment()};
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < steps.length; i++) {
            // After a restart the fragment manager has already restored the steps.
            steps[i] = fragmentManager.findFragmentByTag("step" + i);
            if (steps[i] == null) {
                steps[i] = fresh[i];
                transaction.add(R.id.container, steps[i], "step" + i);
            }
            if (i == step) {
                transaction.show(steps[i]);
            } else {
                transaction.hide(steps[i]);
            }
        }
        // commitNow applies the adds at once, so every step exists before the buttons can reach
        // it.
        transaction.commitNow();

        backButton = findViewById(R.id.introBackButton);
        backButton.setOnClickListener(v -> showStep(step - 1));
        backButton.setVisibility(step == 0 ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.introNextButton).setOnClickListener(v -> {
            if (step < steps.length - 1) {
                showStep(step + 1);
            } else {
                finishWizard();
            }
        });
    }

    private void showStep(int next) {
        // Back on the first step does nothing; next never passes the last step, because its
        // handler calls finishWizard there instead.
        if (next < 0) {
            return;
        }
        // The commit is asynchronous, but step is updated at once, so a quick second click already
        // uses the new index.
        getSupportFragmentManager().beginTransaction().hide(steps[step]).show(steps[next]).commit();
        step = next;
        backButton.setVisibility(step == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The casts rely on steps keeping the order of fresh; the first step has nothing to save.
     * finish comes after MainActivity is started, so back does not return to the wizard.
     */
    private void finishWizard() {
        ((IntroSecondFragment) steps[1]).saveData();
        ((IntroThirdFragment) steps[2]).saveData();
        ((IntroFourthFragment) steps[3]).saveData();
        ((IntroFifthFragment) steps[4]).saveData();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public SQLiteDatabase getDB() {
        return database;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", step);
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate, once per activity instance.
        database.close();
        super.onDestroy();
    }
}
