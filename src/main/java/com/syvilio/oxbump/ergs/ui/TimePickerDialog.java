/*
 * Runs a keypad dialog for entering a duration as minutes, seconds and tenths, with digits
 * entering from the right as on a calculator. Each digit tap shifts the five stored digits and
 * redraws the display. Clear zeroes them, and OK turns them into a Time and hands it to the
 * listener along with the reference given at setup. setListener and setReference return the dialog
 * for chaining and must both be called before OK is pressed.
 */
package com.syvilio.oxbump.ergs.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvilio.oxbump.R;
import com.syvilio.oxbump.ergs.data.Time;

public class TimePickerDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnClickListener {

    public static final int UNITS_SIZE = 5;
    /**
     * numbers[0] is the tenths digit and numbers[4] the tens of minutes. pointer counts the digits
     * entered so far, up to UNITS_SIZE.
     */
    private final int[] numbers = new int[]{0, 0, 0, 0, 0};
    private int pointer = 0;
    private TextView textView;
    private Listener dialogHandler;
    private int reference;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.time_dialog_title)
                .setView(setUpDialogView())
                .setNegativeButton(R.string.picker_cancel, this)
                .setNeutralButton(R.string.clear, this)
                .setPositiveButton(R.string.ok, this);
        return builder.create();

    }

    @Override
    public void onStart() {
        super.onStart();

        // preventClosing
        AlertDialog d = (AlertDialog)getDialog();
        // Replacing these two handlers once the dialog is showing stops Clear from closing it,
        // which AlertDialog buttons otherwise do after their callback. Cancel still closes it
        // through dismiss.
        if(d != null) {
            Button neutralButton = d.getButton(DialogInterface.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                }
            });

            Button negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private View setUpDialogView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_time_picker, null);
        textView = (TextView) view.findViewById(R.id.time_picker_text);
        view.findViewById(R.id.textView).setOnClickListener(this);
        view.findViewById(R.id.textView2).setOnClickListener(this);
        view.findViewById(R.id.textView3).setOnClickListener(this);
        view.findViewById(R.id.textView4).setOnClickListener(this);
        view.findViewById(R.id.textView5).setOnClickListener(this);
        view.findViewById(R.id.textView6).setOnClickListener(this);
        view.findViewById(R.id.textView7).setOnClickListener(this);
        view.findViewById(R.id.textView8).setOnClickListener(this);
        view.findViewById(R.id.textView9).setOnClickListener(this);
        view.findViewById(R.id.textView11).setOnClickListener(this);
        drawTime();
        return view;
    }

    /**
     * Moves each entered digit up one place and puts the new one in the tenths slot. Only the
     * first pointer slots are shifted, because the higher ones are still zero.
     */
    private void addNumber(int val) {
        for (int i = pointer; i > 0; i--) {
            numbers[i] = numbers[i-1];
        }
        numbers[0] = val;
    }

    private boolean canAddNumber() {
        return pointer < UNITS_SIZE;
    }

    /**
     * Prints the tens of minutes first, so digits [3,5,4,1,0] read as 01:45.3.
     */
    private void drawTime() {
        textView.setText(String.format("%1$d%2$d:%3$d%4$d.%5$d",
                numbers[4], numbers[3], numbers[2], numbers[1], numbers[0]));
    }

    /**
     * Each keypad view's label is parsed as its digit. After five digits, further taps are ignored
     * until Clear resets pointer.
     */
    @Override
    public void onClick(View v) {
        if (canAddNumber()) {
            String numberLabel = String.valueOf(((TextView)v).getText());
            addNumber(Integer.parseInt(numberLabel));
            drawTime();
            pointer++;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                reset();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                store();
                break;
            default:
                break;
        }
    }

    /**
     * For example, 01:45.3 gives 1 × 60000 + 45 × 1000 + 3 × 100 = 105300 ms. The seconds digits
     * are added as typed, so 00:75.0 gives 75000 ms.
     */
    private void store() {
        int minutes = numbers[4] * 10 + numbers[3];
        int seconds = numbers[2] * 10 + numbers[1];
        int tenths = numbers[0];
        long millis = (minutes * 60) * 1000 + seconds * 1000 + tenths * 100;
        dialogHandler.onTimePicked(reference, Time.fromMillis(millis));
    }

    private void reset() {
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = 0;
        }
        pointer = 0;
        drawTime();
    }

    public TimePickerDialog setListener(Listener dialogHandler) {
        this.dialogHandler = dialogHandler;
        return this;
    }

    public TimePickerDialog setReference(int reference) {
        this.reference = reference;
        return this;
    }

    public interface Listener {
        void onTimePicked(int reference, Time time);
    }

}
