package app.ads;

import android.content.Context;
import android.os.AsyncTask;

import app.settings.CheshmakSettings;

public class InitTask extends AsyncTask<Context, Integer, String> {



    @Override
    public String doInBackground(Context... args) {

        // Requires at least one Context; an empty argument list throws before the try block.
        Context context = args[0];

        try {

            // Initializes settings only once, while regIds is still unset.
            if (CheshmakSettings.regIds == null) {
                CheshmakSettings.initialize(context);
            }

        } catch (Exception e) {
            // A failure is the task's result, as its text; it returns null on success.
            return String.valueOf(e);
        }
        return null;
    }

}
