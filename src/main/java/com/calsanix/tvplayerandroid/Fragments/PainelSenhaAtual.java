package com.calsanix.tvplayerandroid.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PainelSenhaAtual extends Fragment {
    public TextView currentPwdText;
    public TextView currentLocalText;
    public int id;
    public OnHeadlineSelectedListener mCallback;
    public float widthFactor;
    public float heightFactor;
    public float posXFactor;
    public float posYFactor;
    public int currentPwd = 0;
    public int currentSpecialPwd = 0;
    private SoundPool soundPool;
    private int soundID = 0;
    public String lastPwd;
    public String lastLocal;
    public String lastResponse = "";
    public boolean canReceive = true;

    public interface OnHeadlineSelectedListener {

        public void onPwdReceived ();
        public void onResetReceived ();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnHeadlineSelectedListener) activity;
        } catch (Exception ex) {
            Utils.SaveExceptionLog("PainelSenhaAtual_onAttach", ex);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.painel_layout, container, false);

        currentPwdText = layout.findViewById(R.id.current_pwd);
        currentLocalText = layout.findViewById(R.id.current_local);
        initSoundPool();

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        soundPool.release();
    }

    public void ResetPwd(){
        currentPwd = 0;
        currentSpecialPwd = 0;
        currentPwdText.setText("--");
        currentLocalText.setText("--");
        mCallback.onResetReceived();
    }

    public void InitPwd(String pwd, String specialPwd){
        try {
            Utils.SavePlayerLog("InitPWD: " + pwd + ";" + specialPwd);
            this.currentPwd = Integer.parseInt(pwd);
            this.currentSpecialPwd = Integer.parseInt(specialPwd);
        }catch (Exception ex){
            Utils.SaveExceptionLog("InitPwd", ex);
        }
    }

    public void IncrementCurrent(String pwdText, boolean isPrior){
        String priorLetter = "";
        Utils.SavePlayerLog("IncrementPWD: " + pwdText + ";" + isPrior);
        int currPwd;
        if(isPrior) {
            priorLetter = "P";
            this.currentSpecialPwd += 1;
            currPwd = this.currentSpecialPwd;
        } else {
            this.currentPwd += 1;
            currPwd = this.currentPwd;
        }
        lastPwd = currentPwdText.getText().toString();
        lastLocal = currentLocalText.getText().toString();
        SetCurrentPwd(String.format(Locale.US, priorLetter + "%03d", currPwd), pwdText);
        SendCurrentToAll(String.format(Locale.US, priorLetter + "%03d", currPwd));
        mCallback.onPwdReceived();
    }

    public void SetCurrentPwd(String pwd, String location){
        currentPwdText.setText(pwd);
        currentLocalText.setText(location);
    }
    public void SetLastPwd(){
        try {
            String data = Utils.ReadDataLocal(DEFS.PATH_BASE, "painel_data");
            if(data != null){
                String[] lastPwd = data.split(";");
                this.currentPwd = Integer.parseInt(lastPwd[0]);
                this.currentSpecialPwd = Integer.parseInt(lastPwd[1]);
                currentPwdText.setText(lastPwd[2]);
                currentLocalText.setText(lastPwd[3]);
            }
        }catch (Exception ex){
            Utils.SaveExceptionLog("SetLastPwd", ex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        Utils.GetMainActivity().getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        int heightPixels = realDisplayMetrics.heightPixels;
        int widthPixels = realDisplayMetrics.widthPixels;
        if(DEFS.HAS_BOTTOM_BAR)
            heightPixels = heightPixels - 50;

        if(DEFS.HAS_TOP_BAR)
            heightPixels = heightPixels - 50;
        int width = (int)(widthPixels * widthFactor);
        int height = (int)(heightPixels * heightFactor);
        int marginX = (int)(widthPixels * posXFactor);
        int marginY = (int)(heightPixels * posYFactor);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = marginX;
        params.topMargin = marginY;
        view.setLayoutParams(params);
        SetLastPwd();
        Listen();
    }

    public InetAddress getBroadcastAddress() throws UnknownHostException {
        String broadcast = DEFS.TERMINAL_PAINEL_BROADCAST_GATEWAY;
        if (DEFS.TERMINAL_PAINEL_IS_BROACAST) {
            if (TextUtils.isEmpty(DEFS.TERMINAL_PAINEL_BROADCAST_GATEWAY)) {
                String ip = getIPAddress(true);
                broadcast = ip.substring(0, ip.lastIndexOf("."));
                broadcast = broadcast + ".255";
            } else {
                broadcast = DEFS.TERMINAL_PAINEL_BROADCAST_GATEWAY;
                broadcast = broadcast.substring(0, broadcast.lastIndexOf("."));
                broadcast = broadcast + ".255";
            }
        }
        return InetAddress.getByName(broadcast);
    }

    public String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public void sendBroadcast(String messageStr, int port) {
        //Open a random port to send the package
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            messageStr = addHexChar(messageStr);
            byte[] sendData = messageStr.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, getBroadcastAddress(), port);
            socket.send(sendPacket);
            socket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.SaveExceptionLog("sendBroadcast", ex);
        }
    }

    public String addHexChar(String str){
        try{
            char [] charArray = str.toCharArray();
            StringBuilder strBuilder = new StringBuilder();

            for (int i = 0; i < charArray.length; i++) {

                strBuilder.append(charArray[i]);
                strBuilder.append("\u0000");       // a null char follows every character
            }
            return strBuilder.toString();
        } catch (Exception ex) {
            Utils.SaveExceptionLog("addHexChar", ex);
        }

        return null;
    }

    public void Listen (){
        Thread t = new Thread(new Runnable() {
            public void run() {

                try (DatagramSocket sock = new DatagramSocket(null)) {
                    sock.setReuseAddress(true);
                    sock.setBroadcast(true);
                    sock.bind(new InetSocketAddress(DEFS.TERMINAL_PAINEL_PORT_IN));
                    byte[] message = new byte[8000];
                    DatagramPacket p = new DatagramPacket(message, message.length);
                    sock.receive(p);
                    final String response = new String(message, 0, p.getLength()).replaceAll("\0", "");
                    sock.close();
                    Utils.GetMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProcessResponde(response);
                            }
                        });
                } catch (IOException ex) {
                    Utils.SaveExceptionLog("PainelSenhaAtual_Listen", ex);
                }
            }
        });
        t.start();
    }

    public void ProcessResponde (String value) {
        try {
            String[] strArray = value.split(";");
            switch (strArray[0]){
                case "pwd_init":
                    InitPwd(strArray[1], strArray[2]);
                    break;
                case "pwd_reset":
                    ResetPwd();
                    break;
                case "pwd_reload":
                    playBeep();
                    break;
                case "pwd_next":
                    IncrementCurrent(strArray[1], false);
                    playBeep();
                    break;
                case "pwd_next_p":
                    IncrementCurrent(strArray[1], true);
                    playBeep();
                    break;
            }
        } catch (Exception ex){
            Utils.SaveExceptionLog("ProcessResponde", ex);
        }
        Listen();
    }

    public void SendCurrentToAll (String pwd) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                sendBroadcast(String.format("pwd_current;%s", pwd), DEFS.TERMINAL_PAINEL_PORT_OUT);
            }
        });
        t.start();
    }

    public void playBeep() {
        try {
            soundPool.play(soundID, 1, 1, 1, 1, 1.0f);
        } catch (Exception ex){
            Utils.SaveExceptionLog("playBeep", ex);
        }
    }
    public Runnable releaseSocket = new Runnable() {
        @Override
        public void run() {
            canReceive = true;
        }
    };
    public void initSoundPool() {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundID = soundPool.load(Utils.GetMainActivity().getApplicationContext(), R.raw.alert , 1);
    }

}
