/*
 * Runs one pass of a periodic housekeeping cycle for each intent. It refreshes network and
 * internet status and corrects the clock over NTP when the device year is too early. It also
 * advances pass counters that pace jar-cache cleanup, log writing, usage upload and a nightly
 * reboot check. It then shows or hides the client-group message and the offline net-status overlay
 * by broadcasting visibility changes. Counters and flags are static, so they survive across
 * service instances, and each pass ends, even after an exception, by broadcasting a finished
 * action and stopping itself.
 */
package com.calsanix.tvplayerandroid.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.calsanix.tvplayerandroid.Activities.MainActivity;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.FileUsage;
import com.calsanix.tvplayerandroid.MyUtils.SntpClient;
import com.calsanix.tvplayerandroid.MyUtils.Thumbnail;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.MyUtils.VideoErrorLogList;
import com.calsanix.tvplayerandroid.MyUtils.VideoLogList;
import com.calsanix.tvplayerandroid.Plugins.MensagemGrupoClientes;
import com.calsanix.tvplayerandroid.Plugins.NetStatus;
import com.calsanix.tvplayerandroid.Receivers.NetworkCheckReceiver;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarFile;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.joda.time.DateTime;

public class CommunicationService extends IntentService
{
    /**
     * Read by reflection in the static initializer; it stays null if the class or field is not
     * found, and Jar() then returns at once.
     */
    private static HashMap<URL, JarFile> jarCache;

    /**
     * True only until the first pass finishes its startup wait.
     */
    private static boolean firstRun = true;
    /**
     * Counts consecutive passes without a network connection; any connected pass resets it to 0,
     * and it paces the net-status overlay.
     */
    private static int offlineTime = 0;
    /**
     * timeJarCache and rebootTime count passes toward the 15-pass jar cleanup and the 30-pass log
     * cleanup and reboot check.
     */
    private static int timeJarCache = 0;
    private static int rebootTime = 0;

    /**
     * Pass thresholds, each compared against the matching list's own totalTime counter.
     */
    private static int TIME_VIDEO_LOG = 10;
    private static int TIME_FILE_USAGE = 10;
    private static int TIME_VIDEO_ERROR_LOG = 10;

    static {
        try {
            final Class<?> jarUrlConnectionImplClass = Class.forName("libcore.net.url.JarURLConnectionImpl");
            final Field jarCacheField = jarUrlConnectionImplClass.getDeclaredField("jarCache");
            jarCacheField.setAccessible(true);

            // The field is static, so get takes a null receiver; any failure in this block is
            // swallowed and leaves jarCache null.
            jarCache =  (HashMap<URL, JarFile>)jarCacheField.get(null);
        } catch (final Exception ignored) {}
    }

    public CommunicationService() {
        super(CommunicationService.class.getName());
    }

    /**
     * Reboots only when uptime exceeds 20 hours, the local hour is 0 through 3, daily reboot is on
     * and root is available. Example: an uptime of 75,600,000 ms gives 21 hours, so at 02:00 the
     * device reboots. Integer division truncates, so 20.9 hours counts as 20, and the strict test
     * then skips the reboot.
     */
    private void RebootOnceADay() {

        try {

            long uPTime = SystemClock.uptimeMillis();
            long timeHours = uPTime/(1000L * 60L * 60L);
            DateTime date = Utils.GetCurrentDateTime();

            if (timeHours > 20L){
                if (date.getHourOfDay() >= 0 && date.getHourOfDay() <= 3) {
                    if (DEFS.DAILY_REBOOT) {
                        if (DEFS.HAS_ROOT) {
                            Utils.Reboot();
                        }
                    }
                }
            }
        }
        catch (Exception e) { Utils.SaveExceptionLog("RebootOnceADay", e);}
    }

    /**
     * Called from the finally block of onHandleIntent on every pass; stopSelf follows the
     * broadcast.
     */
    private void SendCommunicationServiceFinished() {

        Intent intent = new Intent("filter_communication_service_finished");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        this.stopSelf();
    }

    /**
     * Runs "date -s" with the given string in a shell opened through su, then waits for that shell
     * to exit. The string uses the YYYYMMdd.HHmmss form that SyncClock builds.
     */
    private static void SetDateRoot(String time)
    {
        Process process;

        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            String command = "date -s " + time + "; \n";
            os.writeBytes(command);
            os.writeBytes("exit\n");
            os.close();
            process.waitFor();
        }
        catch (Exception ex) { Utils.SaveExceptionLog("SetDateRoot", ex);}
    }

    /**
     * Closes and removes each cached jar whose URL ends in ".apk". If an entry's close throws,
     * that entry is kept and the loop goes on. Removal goes through the iterator, so the map can
     * change while it is being walked.
     */
    public void Jar(){

        if (jarCache == null) return;

        try
        {
            final Iterator<Map.Entry<URL, JarFile>> iterator = jarCache.entrySet().iterator();

            while (iterator.hasNext()) {

                final Map.Entry<URL, JarFile> entry = iterator.next();
                if (entry.getKey().toString().endsWith(".apk")) {
                    try {
                        entry.getValue().close();
                        iterator.remove();
                    }
                    catch (final Exception ignored) {}
                }
            }
        } catch (final Exception ignored) {}
    }

    public void SyncClock() {

        final String[] TimeServers = { "a.st1.ntp.br" , "b.st1.ntp.br" , "c.st1.ntp.br" , "d.st1.ntp.br" , "gps.ntp.br" , "a.ntp.br" , "b.ntp.br" , "c.ntp.br" };
        try{
            // The clock is corrected only when the device year is below
            // DEFS.TERMINAL_ANO_CORRENTE; a clock already in a later year is left alone.
            if (new DateTime().getYear() < DEFS.TERMINAL_ANO_CORRENTE){
                SntpClient client = new SntpClient();
                long tempoNtp = 0;

                // Servers are tried in order with a 60,000 ms timeout each, and the first one to
                // answer is used.
                for (int i=0; i< TimeServers.length; i++) {

                    if (client.requestTime(TimeServers[i], 60000)) {

                        tempoNtp = client.getNtpTime();
                        // Shifts the NTP time by the terminal offset in hours; for example, a
                        // TERMINAL_FUSO of -3 subtracts 10,800,000 ms.
                        tempoNtp = tempoNtp + (DEFS.TERMINAL_FUSO * 60 * 60000);
                        break;
                    }
                }

                // no time server answered
                if (tempoNtp == 0) {
                    return;
                }

                // With root, the system clock itself is set. Without root, the difference from
                // local time is stored in DEFS.CLOCK_TIMESPAN and the on-screen clock is flagged
                // to change.
                if (DEFS.HAS_ROOT) {
                    SetDateRoot(new DateTime(tempoNtp).toString("YYYYMMdd.HHmmss"));
                }
                else {
                    DEFS.CLOCK_TIMESPAN = tempoNtp - new DateTime().getMillis();
                    MainActivity.TextClockManager.changeTextClock = true;
                }
            }
        }
        catch(Exception ex) { Utils.SaveExceptionLog("SyncClock", ex);}
    }

    @Override
    public void onHandleIntent(Intent intent) {

        try
        {
            //######### VERIFICA STATUS DA REDE E INTERNET #########
            if (firstRun || !DEFS.HAS_NETWORK_CONNECTION) {

                // Network state is queried on the first pass, after a 6-second wait, and on every
                // pass while it is false. Once it is true, this method keeps that value without
                // checking again.
                if (firstRun) {
                    Thread.sleep(6000);
                    firstRun = false;
                }

                DEFS.HAS_NETWORK_CONNECTION = NetworkCheckReceiver.IsConnected(Utils.GetMainActivity().getApplicationContext());
            }

            if (DEFS.HAS_NETWORK_CONNECTION) {
                // Internet status is whatever Utils.SetTerminalInfo returns, and it is only
                // attempted when a network is present.
                DEFS.HAS_INTERNET_CONNECTION = Utils.SetTerminalInfo();
                offlineTime = 0;
            }
            else {
                DEFS.HAS_INTERNET_CONNECTION = false;
                offlineTime++;
            }

            if (DEFS.HAS_INTERNET_CONNECTION) {

                SyncClock();
            }

            //######### cleanup jar ##########
            if (++timeJarCache >= 15) {
                // Because of the pre-increment, cleanup runs on the 15th pass and every 15th pass
                // after.
                Jar();
                timeJarCache = 0;
            }

            // These counters advance on every pass. Each block below resets its counter only after
            // a successful write or send, so a failure is retried on the next pass.
            FileUsage.getInstance().totalTime++;
            VideoLogList.getInstance().totalTime++;
            VideoErrorLogList.getInstance().totalTime++;

            // deleteTime is only incremented here and never reset in this method.
            VideoLogList.getInstance().deleteTime++;

            //################### THUMBNAIL ##################################                
            if (Thumbnail.getInstance().bHasThumbnail) {
                if (DEFS.HAS_INTERNET_CONNECTION) {
                    // The thumbnail list is cleared only when SendToServer returns a positive
                    // value; otherwise it is sent again on a later connected pass.
                    int ret = Thumbnail.getInstance().SendToServer();

                    if (ret > 0) {
                        Thumbnail.getInstance().ClearList();
                    }
                }
            }

            //################### VIDEO LOG ##################################
            if (VideoLogList.getInstance().totalTime >= TIME_VIDEO_LOG){
                boolean ok = VideoLogList.getInstance().WriteDataToFile();

                if (ok == true) { VideoLogList.getInstance().totalTime = 0; }
            }

            //################### FILE USAGE ##################################
            if (FileUsage.getInstance().totalTime >= TIME_FILE_USAGE){
                boolean ok = FileUsage.SendDataToServer();

                if (ok == true) {
                    FileUsage.getInstance().totalTime = 0;
                }
            }

            //################### VIDEO ERROR LOG ##################################
            if (VideoErrorLogList.getInstance().totalTime >= TIME_VIDEO_ERROR_LOG){
                boolean ok = VideoErrorLogList.getInstance().WriteDataToFile();

                if (ok == true) { VideoErrorLogList.getInstance().totalTime = 0; }
            }

            //#################### REBOOT ONCE A DAY #######################################
            if (++rebootTime >= 30) {
                // Every 30th pass deletes old exception and player logs and checks the reboot
                // window.
                Utils.DeleteOldExceptionLog();
                Utils.DeleteOldPlayerLog();
                RebootOnceADay();
                rebootTime = 0;
            }

            //######### MENSAGEM GRUPO CLIENTES ##########
            Log.d("Debug_TvPlayer", "MensagemGrupoClientes.getInstance().GetHabilitado(): " + MensagemGrupoClientes.getInstance().GetHabilitado());
            // Records whether the group message was made visible on this pass; the value is passed
            // to the net-status broadcast.
            boolean GroupSwitchActive = false;
            if (MensagemGrupoClientes.getInstance().GetHabilitado()){
                //##### MODO TEMPO #####
                if (MensagemGrupoClientes.getInstance().GetModoOperacao()){

                    // A time of 0 or less never shows the message, but the counter still increases
                    // below, so a later pass can reach the interval.
                    if (MensagemGrupoClientes.getInstance().GetTime() <= 0) {
                        GroupSwitchActive = false;
                    }
                    else {
                        double intervaloMilisseconds = MensagemGrupoClientes.getInstance().GetIntervalo();
                        // The interval is rounded up to whole minutes: 90,000 ms gives 2, so the
                        // message shows, and the counter resets, whenever the counter is a
                        // multiple of 2. An interval below 1 ms rounds to 0 and never shows it.
                        long intervaloMinutes = (long)Math.ceil(intervaloMilisseconds / 60000);

                        Log.d("Debug_TvPlayer", "CommunicationService MensagemGrupoClientes intervaloMinutes: " + intervaloMinutes);
                        Log.d("Debug_TvPlayer", "CommunicationService MensagemGrupoClientes.getInstance().GetIntervalo(): " + MensagemGrupoClientes.getInstance().GetIntervalo());

                        if (intervaloMinutes != 0 && (MensagemGrupoClientes.getInstance().GetTime() % intervaloMinutes) == 0)
                        {
                            MensagemGrupoClientes.getInstance().SendBroadcastMensagemGrupoClientes(View.VISIBLE);
                            MensagemGrupoClientes.getInstance().ResetTime();

                            GroupSwitchActive = true;
                        }
                    }

                    // Runs on every time-mode pass, including right after ResetTime.
                    MensagemGrupoClientes.getInstance().IncreaseTime();
                }
                else {
                    // Outside time mode, the message is broadcast as visible only while it is not
                    // already visible, so it is not resent on every pass.
                    if (!MensagemGrupoClientes.getInstance().GetModoOperacao() && !MensagemGrupoClientes.getInstance().GetVisible())
                    {
                        MensagemGrupoClientes.getInstance().SendBroadcastMensagemGrupoClientes(View.VISIBLE);
                        Log.d("Debug_TvPlayer", "CommunicationService MensagemGrupoClientes.getInstance().SendBroadcastMensagemGrupoClientes(View.VISIBLE);");

                        GroupSwitchActive = true;
                    }
                }
            }
            else {
                // When the feature is disabled, the message is hidden only if the net-status
                // overlay is not visible.
                if (MensagemGrupoClientes.getInstance().GetVisible() && !NetStatus.getInstance().GetVisible()) {
                    MensagemGrupoClientes.getInstance().SendBroadcastMensagemGrupoClientes(View.INVISIBLE);
                }
            }

            //######### NET STATUS ##########
            if (MensagemGrupoClientes.getInstance().GetHabilitado() && !MensagemGrupoClientes.getInstance().GetModoOperacao()) {
                //#### DO NOTHING ####
            }
            else if (NetStatus.getInstance().GetHabilitado() && offlineTime > 0){
                //##### MODO TEMPO #####
                if (NetStatus.getInstance().GetModoOperacao()){

                    // The first offline pass always shows the overlay. Later passes show it when
                    // offlineTime is a multiple of the interval in whole minutes: 120,000 ms gives
                    // 2, so it shows at offlineTime 1, 2, 4 and 6 but not at 3 or 5.
                    if (offlineTime == 1) {
                        NetStatus.getInstance().SendBroadcastNetStatus(View.VISIBLE, GroupSwitchActive);
                    }
                    else {
                        double intervaloMilisseconds = NetStatus.getInstance().GetIntervalo();
                        long intervaloMinutes = (long)Math.ceil(intervaloMilisseconds / 60000);

                        if (intervaloMinutes != 0 && (offlineTime % intervaloMinutes) == 0){
                            NetStatus.getInstance().SendBroadcastNetStatus(View.VISIBLE, GroupSwitchActive);

                            Log.d("Debug_TvPlayer", "CommunicationService NetStatus.getInstance().SendBroadcastNetStatus(View.VISIBLE);");
                        }
                    }
                }
                else {
                    // Outside time mode, the overlay is broadcast as visible once and not again
                    // while it stays visible.
                    if (!NetStatus.getInstance().GetModoOperacao() && !NetStatus.getInstance().GetVisible())
                    {
                        NetStatus.getInstance().SendBroadcastNetStatus(View.VISIBLE, GroupSwitchActive);

                        Log.d("Debug_TvPlayer", "CommunicationService NetStatus.getInstance().SendBroadcastNetStatus(View.VISIBLE);");
                    }
                }
            }
            else {
                // This branch is reached when net status is disabled or the device is online,
                // unless the group message is enabled outside time mode; in that case net status
                // is never changed on this pass.
                if (NetStatus.getInstance().GetVisible()) {
                    NetStatus.getInstance().SendBroadcastNetStatus(View.INVISIBLE, GroupSwitchActive);
                }
            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("onHandleIntent CommunicationService",e);
        }
        finally {
            // Because it sits in finally, the finished broadcast and stopSelf happen even when the
            // pass throws.
            SendCommunicationServiceFinished();
        }
    }
}
