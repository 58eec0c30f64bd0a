/*
 * AsyncTask placeholder whose background step always throws AbstractMethodError.
 */
package plugin.res;

import android.os.AsyncTask;

public class StubTask extends AsyncTask<Void, Void, Integer> {

    @Override protected Integer doInBackground(Void... params) {
        throw new AbstractMethodError();
    }
}
