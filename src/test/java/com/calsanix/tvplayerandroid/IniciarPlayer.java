package com.calsanix.tvplayerandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calsanix.tvplayerandroid.Activities.StartUpActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the program as the Agente and Android start it: the signage server stand-in with the
 * sample data, StartUpActivity launched with from_agente, the key given as -Dchave typed and OK
 * pressed, then every activity and service the program starts run in turn for -Dsegundos seconds.
 * Prints what the screen shows and saves target/tela.png. Its name keeps it out of the default
 * test run (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarPlayer {

    @Test
    public void Iniciar() throws Exception {
        File pasta = new File("target/inicio");
        FileUtils.deleteDirectory(pasta);
        TerminalDeTeste terminal = new TerminalDeTeste();
        terminal.Iniciar(pasta);
        Activity tela = TerminalDeTeste.AbrirAtivacao().get();
        String chave = System.getProperty("chave", "");
        if (!chave.isEmpty())
            TerminalDeTeste.Ativar((StartUpActivity) tela, chave);

        Activity aberta = TerminalDeTeste.Rodar(1000L * Integer.parseInt(System.getProperty("segundos", "20")));
        if (aberta != null)
            tela = aberta;

        System.out.println("Tela: " + tela.getClass().getSimpleName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Diálogo: " + shadowOf(dialog).getMessage());
        View raiz = tela.getWindow().getDecorView();
        Mostrar(raiz);
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1280, 720);
        Bitmap imagem = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        try (FileOutputStream png = new FileOutputStream("target/tela.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Imagem: target/tela.png");
        terminal.Parar();
    }

    private static void Mostrar(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            System.out.println("Página: " + shadowOf(web).getLastLoadedUrl());
            if (shadowOf(web).getLastLoadDataWithBaseURL() != null)
                System.out.println("Conteúdo: " + shadowOf(web).getLastLoadDataWithBaseURL().data);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Texto: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                Mostrar(((ViewGroup) view).getChildAt(i));
    }
}
