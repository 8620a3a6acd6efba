/*
 * Shows three difficulty buttons whose icons depend on the game type, and reports the choice to a
 * DifficultyListener. Pressing a button passes that button's view id to onSelected and closes the
 * dialog. Backing out of the dialog calls onCancelled instead.
 */
package net.aldaro.baby_games.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.views.IconTextButton;

public class DifficultyDialog extends AlertDialog implements DialogInterface.OnCancelListener {

    public interface DifficultyListener {
        public void onCancelled();
        public void onSelected(int id);
    }

    public enum DifficultyType {
        STAR, PUZZLE
    }


    private DifficultyListener listener;

    public DifficultyDialog(Context context, DifficultyType setType, DifficultyListener listener) {
        super(context);
        this.listener = listener;

        View layout = getLayoutInflater().inflate(R.layout.dialog_select_difficulty, null);
        setView(layout);

        // All three buttons share this listener, and the receiver tells them apart by view id, so
        // callers compare against R.id.difficulty_easy, difficulty_medium and difficulty_hard.
        // dismiss() does not fire the cancel listener, so onCancelled is not also called after a
        // selection.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DifficultyDialog.this.listener.onSelected(v.getId());
                DifficultyDialog.this.dismiss();
            }
        };

        IconTextButton easyButton = (IconTextButton) layout.findViewById(R.id.difficulty_easy);
        IconTextButton mediumButton = (IconTextButton) layout.findViewById(R.id.difficulty_medium);
        IconTextButton hardButton = (IconTextButton) layout.findViewById(R.id.difficulty_hard);
        
        easyButton.setOnClickListener(clickListener);
        mediumButton.setOnClickListener(clickListener);
        hardButton.setOnClickListener(clickListener);

        // STAR and PUZZLE each pick their own raw icon set for the three buttons, and both sets
        // follow the same easy, medium, hard order.
        switch (setType) {
            case STAR:
                easyButton.setImageResource(R.raw.difficulty_easy);
                mediumButton.setImageResource(R.raw.difficulty_medium);
                hardButton.setImageResource(R.raw.difficulty_hard);
                break;

            case PUZZLE:
                easyButton.setImageResource(R.raw.difficulty_puzzle_easy);
                mediumButton.setImageResource(R.raw.difficulty_puzzle_medium);
                hardButton.setImageResource(R.raw.difficulty_puzzle_hard);
                break;
        }
        
        setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onCancelled();
    }
}
