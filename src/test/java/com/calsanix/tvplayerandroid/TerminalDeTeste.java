package com.calsanix.tvplayerandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.calsanix.tvplayerandroid.Activities.MainActivity;
import com.calsanix.tvplayerandroid.Activities.StartUpActivity;
import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.Services.DownloadService;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import servidor.ServidorSinalizacao;

/**
 * What the tests share: the signage server stand-in on 127.0.0.1 with a copy of the sample data,
 * the Agente's package, and the activation screen as the Agente starts it.
 */
public class TerminalDeTeste extends ExternalResource {

    private final TemporaryFolder pasta = new TemporaryFolder();
    public ServidorSinalizacao servidor;
    public File dados;

    /** As a test's @Rule: a terminal in a new folder before each test, its server stopped after it. */
    @Override
    protected void before() throws Exception {
        pasta.create();
        Iniciar(pasta.getRoot());
    }

    @Override
    protected void after() {
        Parar();
        pasta.delete();
    }

    public void Iniciar(File pasta) throws Exception {
        dados = new File(pasta, "dados");
        FileUtils.copyDirectory(new File(ServidorSinalizacao.DADOS_EXEMPLO), dados);
        servidor = new ServidorSinalizacao(dados);
        DEFS.SERVER_HOST = servidor.Iniciar(0);
        PackageInfo agente = new PackageInfo();
        agente.packageName = "calsanix.androidplayeragente";
        agente.versionName = "1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(agente);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The activation screen as the Agente launches it. */
    public static ActivityController<StartUpActivity> AbrirAtivacao() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartUpActivity.class);
        intent.putExtra("from_agente", true);
        return Robolectric.buildActivity(StartUpActivity.class, intent).setup();
    }

    /** Types the key and presses OK, as the user does. */
    public static void Ativar(StartUpActivity activity, String chave) {
        ((EditText) activity.findViewById(R.id.inventory_key)).setText(chave);
        ((Button) activity.findViewById(R.id.button_ok_start)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An activated, licensed terminal: activated with the sample key, then DEFS as a licensed
     * terminal holds it (the stand-in answers every terminal as unlicensed).
     */
    public StartUpActivity AtivarLicenciado() {
        StartUpActivity activity = AbrirAtivacao().get();
        Ativar(activity, "DEMO01");
        DEFS.TERMINAL_ACTIVE_LICENSE = true;
        return activity;
    }

    /**
     * The player screen that the activation opened, once AsyncTaskLayout has fetched the layout and
     * the regions are built. The services it starts are left to the test to run.
     */
    public static MainActivity AbrirPlayer() throws Exception {
        DEFS.FragmentRef.clear();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && DEFS.FragmentRef.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The host creates each region's video surface.
        for (VideoMultipleFragment regiao : DEFS.FragmentRef) {
            SurfaceView surface = regiao.getView().findViewById(R.id.surfaceViewFrame);
            if (surface != null)
                for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
                    callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }

    /**
     * Runs for the given time what the program starts, as Android would: each activity and service
     * it starts, and the main looper. Returns the last activity started, or null.
     */
    public static Activity Rodar(long millis) throws Exception {
        Activity tela = null;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long fim = System.currentTimeMillis() + millis;
        do {
            Intent activity = app.getNextStartedActivity();
            if (activity != null && activity.getComponent() != null) {
                ShadowAlertDialog.reset();
                tela = Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName()).asSubclass(Activity.class), activity).setup().get();
            }
            Intent service;
            while ((service = app.getNextStartedService()) != null)
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < fim);
        return tela;
    }

    /** Online: the device's network validated, DEFS as the process starts (earlier tests may have left it offline). */
    public static void Online() {
        DEFS.HAS_INTERNET_CONNECTION = true;
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capacidades = ShadowNetworkCapabilities.newInstance();
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capacidades);
    }

    /** Download passes as the player chains them, each finished pass taken by the player's receivers. */
    public static void PassarDownload(int passes) {
        for (int i = 0; i < passes; i++) {
            Robolectric.buildService(DownloadService.class).create().get().onHandleIntent(new Intent());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void Parar() {
        servidor.Parar();
    }
}
