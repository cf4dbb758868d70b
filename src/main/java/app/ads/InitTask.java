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

            // Initializes settings only once, while RegIdStore is still unset.
            if (CheshmakSettings.RegIdStore == null) {
                CheshmakSettings.initialize(context);
            }

        } catch (Exception e) {
            // Failures are swallowed and the task always returns null.
            e.getMessage();
        }
        return null;
    }

}
