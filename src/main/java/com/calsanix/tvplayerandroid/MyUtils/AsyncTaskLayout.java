/*
 * Fetches this terminal's two layout strings from the web service off the main thread and reports
 * device information. It then hands the pair [bars layout, screen layout] to the delegate on the
 * main thread. The value ws_exception marks any result not obtained: when there is no connection,
 * after a failed first call, or when anything throws.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.os.AsyncTask;

import com.calsanix.tvplayerandroid.WebService.WebServiceCall;

public class AsyncTaskLayout extends AsyncTask<Void, Integer, String[]>
{
    private TaskDelegate delegate;

    public AsyncTaskLayout(TaskDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public String[] doInBackground(Void... params)
    {
        try
        {
            String resultLayoutCamadas = "ws_exception";
            String resultLayoutTela = "ws_exception";
            if (DEFS.HAS_INTERNET_CONNECTION)
            {
                WebServiceCall wsc = new WebServiceCall();
                //barras
                resultLayoutCamadas = wsc.GetIDMethod("GetLayoutPlayer2BarrasAndroid", DEFS.TERMINAL_ID);
                if (resultLayoutCamadas != "ws_exception")
                {
                    //tela
                    resultLayoutTela = wsc.GetIDMethod("GetLayoutTelaAndroid", DEFS.TERMINAL_ID);

                    //info
                    wsc.SetTerminalInfo(DEFS.TERMINAL_ID, Utils.GetTotalSpace(), Utils.GetFreeSpace(), 0, Utils.GetNumberOfCores(), Utils.GetTotalRAM(), Utils.GetFreeRAM(), Utils.GetConnectionType(), Utils.GetAndroidVersion(), DEFS.TERMINAL_MAC_ADDRESS);
                }
            }
            return new String[]{resultLayoutCamadas, resultLayoutTela};
        }
        catch (Exception e)
        {
            return new String[]{"ws_exception", "ws_exception"};
        }
    }

    @Override
    public void onPostExecute(String[] result)
    {
        // onPostExecute runs on the main thread, so the delegate may update views.
        delegate.TaskCompletionResult(result);
    }
}
