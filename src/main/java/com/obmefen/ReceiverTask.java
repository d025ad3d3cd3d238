/*
 * Runs receiver.refresh(context) on an AsyncTask background thread through doWork; it returns no
 * result and does nothing afterwards on the UI thread.
 */
package com.obmefen;

import android.content.Context;
import android.os.AsyncTask;

class ReceiverTask extends AsyncTask<Void, Integer, Void> {
    final WidgetReceiver receiver;
    private Context context;

    public ReceiverTask(WidgetReceiver widgetReceiver, Context context) {
        receiver = widgetReceiver;

        this.context = context;
    }

    protected Void doWork(Void... x) {
        receiver.refresh(context);
        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return doWork(voids);
    }

}
