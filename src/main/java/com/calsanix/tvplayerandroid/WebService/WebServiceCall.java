package com.calsanix.tvplayerandroid.WebService;


import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import s4.h_2;
import s4.i_2;
import s4.k_2;

import t4.b_2;

public final class WebServiceCall {
    private static final String namespace = "http://tempuri.org/";
    private static final String url = "/wstvplayerandroid/webservice.asmx";
    private String SOAP_ACTION = null;
    private i_2 request = null;
    private k_2 envelope = null;
    private b_2 httpTransportSE = null;

    public WebServiceCall() {
    }

    private void ClearObjects() {
        try {
            if (this.httpTransportSE != null) {
                String urlString = this.httpTransportSE.a;
                int time = this.httpTransportSE.b;
                HttpURLConnection urlConnection = (HttpURLConnection)(new URL(urlString)).openConnection();
                urlConnection.setUseCaches(false);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(time);
                urlConnection.setReadTimeout(time);
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            ;
        }

    }

    public Object[] GetAgendamentoPlaylist(int idTerminal) {
        this.SOAP_ACTION = "http://tempuri.org/ReturnSchedulerPlaylistAndroid";
        this.request = new i_2("http://tempuri.org/", "ReturnSchedulerPlaylistAndroid");
        h_2 terminalID = new h_2();
        terminalID.c = "terminalID";
        terminalID.f = Integer.valueOf(idTerminal);
        terminalID.g = Integer.TYPE;
        this.request.n(terminalID);
        this.SetEnvelope();

        Object[] failResult;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            i_2 response = (i_2)this.envelope.e();
            Object[] result = new Object[]{response.e(0), response.e(1)};
            return result;
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetAgendamentoPlaylist", e);
            failResult = null;
        } finally {
            this.ClearObjects();
        }

        return failResult;
    }

    public String GetIDMethod(String nameSoap, int terminalID) {
        this.SOAP_ACTION = "http://tempuri.org/" + nameSoap;
        this.request = new i_2("http://tempuri.org/", nameSoap);
        h_2 property = new h_2();
        property.c = "terminalID";
        property.f = Integer.valueOf(terminalID);
        property.g = Integer.TYPE;
        this.request.n(property);
        this.SetEnvelope();

        String value;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.e();
            if(result == null) {
                return "ws_exception";
            }

            value = result.toString();
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetIDMethod", e);
            return "ws_exception";
        } finally {
            this.ClearObjects();
        }

        return value;
    }

    public String GetIdleFile(int idTerminal) {
        String value;
        try {
            this.SOAP_ACTION = "http://tempuri.org/GetIdleFile";
            this.request = new i_2("http://tempuri.org/", "GetIdleFile");
            h_2 terminalID = new h_2();
            terminalID.c = "terminalID";
            terminalID.f = Integer.valueOf(idTerminal);
            terminalID.g = Integer.TYPE;
            this.request.n(terminalID);
            this.SetEnvelope();
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            Object res = this.envelope.e();
            if(res == null) {
                return null;
            }

            value = res.toString();
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetIdleFile", e);
            e.printStackTrace();
            return null;
        } finally {
            this.ClearObjects();
        }

        return value;
    }

    public String GetMensagemGrupoClientes(int idGrupo, int idTerminal, int whitelabel) {
        this.SOAP_ACTION = "http://tempuri.org/GetMensagemGrupoClientesByTerminal";
        this.request = new i_2("http://tempuri.org/", "GetMensagemGrupoClientesByTerminal");
        h_2 grupoTI = new h_2();
        grupoTI.c = "grupoTI";
        grupoTI.f = Integer.valueOf(idGrupo);
        grupoTI.g = Integer.TYPE;
        this.request.n(grupoTI);
        h_2 terminalID = new h_2();
        terminalID.c = "terminalID";
        terminalID.f = Integer.valueOf(idTerminal);
        terminalID.g = Integer.TYPE;
        this.request.n(terminalID);
        h_2 WhitelabelID = new h_2();
        WhitelabelID.c = "WhitelabelID";
        WhitelabelID.f = Integer.valueOf(whitelabel);
        WhitelabelID.g = Integer.TYPE;
        this.request.n(WhitelabelID);
        this.SetEnvelope();

        String value;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.e();
            if(result == null) {
                return null;
            }

            value = result.toString();
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetMensagemGrupoClientes", e);
            return null;
        } finally {
            this.ClearObjects();
        }

        return value;
    }

    public String GetNetStatus(int idTerminal) {
        this.SOAP_ACTION = "http://tempuri.org/GetMensagemAlertaOfflineByTerminal";
        this.request = new i_2("http://tempuri.org/", "GetMensagemAlertaOfflineByTerminal");
        h_2 terminalID = new h_2();
        terminalID.c = "terminalID";
        terminalID.f = Integer.valueOf(idTerminal);
        terminalID.g = Integer.TYPE;
        this.request.n(terminalID);
        this.SetEnvelope();

        String value;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.e();
            if(result == null) {
                return null;
            }

            value = result.toString();
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetNetStatus", e);
            return null;
        } finally {
            this.ClearObjects();
        }

        return value;
    }

    public Object[] GetPluginHTML5AndPluginHoraCerta(int idTerminal) {
        this.SOAP_ACTION = "http://tempuri.org/ReturnPluginHTML5AndFlashPlugin_Android";
        this.request = new i_2("http://tempuri.org/", "ReturnPluginHTML5AndFlashPlugin_Android");
        h_2 terminalID = new h_2();
        terminalID.c = "terminalID";
        terminalID.f = Integer.valueOf(idTerminal);
        terminalID.g = Integer.TYPE;
        this.request.n(terminalID);
        this.SetEnvelope();
        i_2 soapObject = null;

        Object[] failResult;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            soapObject = (i_2)this.envelope.e();
            if(soapObject == null) {
                return null;
            }

            Object[] result = new Object[]{soapObject.e(0), soapObject.e(1)};
            return result;
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetPluginHTML5AndPluginHoraCerta", e);
            failResult = null;
        } finally {
            this.ClearObjects();
        }

        return failResult;
    }

    public Object[] GetSchedule(int idTerminal) {
        this.SOAP_ACTION = "http://tempuri.org/ReturnScheduler_3_20_28_Android";
        this.request = new i_2("http://tempuri.org/", "ReturnScheduler_3_20_28_Android");
        h_2 terminalID = new h_2();
        terminalID.c = "terminalID";
        terminalID.f = Integer.valueOf(idTerminal);
        terminalID.g = Integer.TYPE;
        this.request.n(terminalID);
        this.SetEnvelope();
        i_2 soapObject = null;

        Object[] failResult;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            soapObject = (i_2)this.envelope.e();
            Object[] result = new Object[]{soapObject.e(0), soapObject.e(1), soapObject.e(2), soapObject.e(3), soapObject.e(4), soapObject.e(5)};
            return result;
        } catch (ConnectException e) {
            Utils.SaveExceptionLog("GetSchedule", e);
            DEFS.HAS_INTERNET_CONNECTION = false;
            failResult = null;
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetSchedule", e);
            failResult = null;
        } finally {
            this.ClearObjects();
        }

        return failResult;
    }

    public int RegisterThumbnail(int idTerminal, String names, String imagens) {
        int value;
        try {
            this.SOAP_ACTION = "http://tempuri.org/RegisterThumbnailAndroid";
            this.request = new i_2("http://tempuri.org/", "RegisterThumbnailAndroid");
            h_2 terminalID = new h_2();
            terminalID.c = "terminalID";
            terminalID.f = Integer.valueOf(idTerminal);
            terminalID.g = Integer.TYPE;
            this.request.n(terminalID);
            i_2 namesObject = new i_2("http://tempuri.org/", "names");
            i_2 imagensObject = new i_2("http://tempuri.org/", "imagens");
            namesObject.m("string", names);
            imagensObject.m("string", imagens);
            this.request.o(namesObject);
            this.request.o(imagensObject);
            this.SetEnvelope();
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            value = Integer.parseInt(this.envelope.e().toString());
        } catch (Exception e) {
            Utils.SaveExceptionLog("RegisterThumbnail", e);
            e.printStackTrace();
            return -1;
        } finally {
            this.ClearObjects();
        }

        return value;
    }

    public boolean RegisterVideoError(int idTerminal, Vector<Integer> logId, Vector<String> logData) {
        try {
            this.SOAP_ACTION = "http://tempuri.org/RegisterVideoErrorAndroid";
            this.request = new i_2("http://tempuri.org/", "RegisterVideoErrorAndroid");
            h_2 terminalID = new h_2();
            terminalID.c = "terminalID";
            terminalID.f = Integer.valueOf(idTerminal);
            terminalID.g = Integer.TYPE;
            this.request.n(terminalID);
            i_2 soapObject = new i_2("http://tempuri.org/", "videoErrorLogID");

            Iterator iterator;
            for(iterator = logId.iterator(); iterator.hasNext(); soapObject.m("int", iterator.next())) {
                ;
            }

            i_2 object = new i_2("http://tempuri.org/", "errorLogData");

            Object res;
            for(iterator = logData.iterator(); iterator.hasNext(); object.m("string", res)) {
                res = iterator.next();
            }

            this.request.o(soapObject);
            this.request.o(object);
            this.SetEnvelope();
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.e();
            if(result != null && Integer.parseInt(result.toString()) > 0) {
                return true;
            }

            return false;
        } catch (Exception e) {
            Utils.SaveExceptionLog("RegisterVideoError", e);
            e.printStackTrace();
            return false;
        } finally {
            this.ClearObjects();
        }
    }

    public boolean RegisterVideoReproduce(int fkTerminal, ArrayList<Integer> videosID, ArrayList<String> videosData, ArrayList<Integer> mediaTypeID, ArrayList<Integer> duration, ArrayList<Integer> minimized) {
        try {
            this.SOAP_ACTION = "http://tempuri.org/RegisterVideoReproduceAndroid";
            this.request = new i_2("http://tempuri.org/", "RegisterVideoReproduceAndroid");
            h_2 terminalID = new h_2();
            terminalID.c = "terminalID";
            terminalID.f = Integer.valueOf(fkTerminal);
            terminalID.g = Integer.TYPE;
            this.request.n(terminalID);
            i_2 videoIdObject = new i_2("http://tempuri.org/", "videoID");

            Iterator iterator;
            Object intValue;
            for(iterator = videosID.iterator(); iterator.hasNext(); videoIdObject.m("int", intValue)) {
                intValue = iterator.next();
            }

            i_2 dataObject = new i_2("http://tempuri.org/", "data");

            Object stringValue;
            for(iterator = videosData.iterator(); iterator.hasNext(); dataObject.m("string", stringValue)) {
                stringValue = iterator.next();
            }

            i_2 mediaTypeObject = new i_2("http://tempuri.org/", "tipoMidiaID");

            for(iterator = mediaTypeID.iterator(); iterator.hasNext(); mediaTypeObject.m("int", intValue)) {
                intValue = iterator.next();
            }

            i_2 durationObject = new i_2("http://tempuri.org/", "duracao");

            for(iterator = duration.iterator(); iterator.hasNext(); durationObject.m("int", intValue)) {
                intValue = iterator.next();
            }

            i_2 param1Object = new i_2("http://tempuri.org/", "param1");

            for(iterator = minimized.iterator(); iterator.hasNext(); param1Object.m("int", intValue)) {
                intValue = iterator.next();
            }

            this.request.o(videoIdObject);
            this.request.o(dataObject);
            this.request.o(mediaTypeObject);
            this.request.o(durationObject);
            this.request.o(param1Object);
            this.SetEnvelope();
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.e();
            if(result != null && Integer.parseInt(result.toString()) > 0) {
                return true;
            }

            return false;
        } catch (Exception e) {
            Utils.SaveExceptionLog("RegisterVideoReproduceString", e);
            e.printStackTrace();
            return false;
        } finally {
            this.ClearObjects();
        }
    }

    public boolean RegisterVideoStatus(int fkTerminalID, ArrayList<Integer> videosID) {
        try {
            this.SOAP_ACTION = "http://tempuri.org/RegisterVideoStatus";
            this.request = new i_2("http://tempuri.org/", "RegisterVideoStatus");
            h_2 terminalID = new h_2();
            terminalID.c = "terminalID";
            terminalID.f = Integer.valueOf(fkTerminalID);
            terminalID.g = Integer.TYPE;
            this.request.n(terminalID);
            i_2 soapObject = new i_2("http://tempuri.org/", "videoIDS");

            Iterator iterator;
            for(iterator = videosID.iterator(); iterator.hasNext(); soapObject.m("int", iterator.next())) {
                ;
            }

            this.request.o(soapObject);
            this.SetEnvelope();
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.e();
            if(result != null && Integer.parseInt(result.toString()) > 0) {
                return true;
            }

            return false;
        } catch (Exception e) {
            Utils.SaveExceptionLog("RegisterVideoStatus", e);
            e.printStackTrace();
            return false;
        } finally {
            this.ClearObjects();
        }
    }

    public Object[] SelectTerminal2(String idInventario) {
        this.SOAP_ACTION = "http://tempuri.org/SelectTerminalAndroid5";
        this.request = new i_2("http://tempuri.org/", "SelectTerminalAndroid5");
        h_2 inventarioID = new h_2();
        inventarioID.c = "inventoryID";
        inventarioID.f = idInventario;
        inventarioID.g = String.class;
        this.request.n(inventarioID);
        this.SetEnvelope();
        i_2 soapObject = null;

        Object[] failResult;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            soapObject = (i_2)this.envelope.e();
            Object[] result = new Object[]{soapObject.e(0), soapObject.e(1)};
            return result;
        } catch (Exception e) {
            Utils.SaveExceptionLog("SelectTerminal2", e);
            failResult = null;
        } finally {
            this.ClearObjects();
        }

        return failResult;
    }

    public void SetEnvelope() {
        this.envelope = new k_2();
        this.envelope.k = true;
        this.envelope.b = this.request;
        this.httpTransportSE = new b_2("http://" + String.format(DEFS.SERVER_HOST, 10) + url, DEFS.TIMEOUT);
        this.httpTransportSE.c = true;
    }

    public Boolean ActiveTerminal(String InventoryID, String CodigoAtivacao) {
        this.SOAP_ACTION = "http://tempuri.org/ActiveTerminal";
        this.request = new i_2("http://tempuri.org/", "ActiveTerminal");
        this.request.m("inventoryId", InventoryID);
        this.request.m("hardwareID", CodigoAtivacao);
        this.SetEnvelope();

        Boolean value;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);

            Object result = this.envelope.e();
            if(result == null) {
                return Boolean.valueOf(false);
            }

            value = Boolean.valueOf(result.toString().equals("true"));
        } catch (Exception e) {
            Utils.SaveExceptionLog("ActiveTerminal", e);
            return null;
        } finally {
            this.ClearObjects();
        }

        return value;
    }

    public int GetActivationStatus(String InventoryID, String CodigoAtivacao) {
        this.SOAP_ACTION = "http://tempuri.org/GetActivationStatus";
        this.request = new i_2("http://tempuri.org/", "GetActivationStatus");
        this.request.m("inventoryId", InventoryID);
        this.request.m("hardwareID", CodigoAtivacao);
        this.SetEnvelope();

        int value;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.e();
            if(result == null) {
                return -2;
            }

            value = Integer.parseInt(result.toString());
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetActivationStatus", e);
            return -3;
        } finally {
            this.ClearObjects();
        }

        return value;
    }

    public Object[] GetCommandsSetKeepAliveRede(long sessionID, int terminalID, String ipAdress, String deviceName, String hardwarePortID, String currentVersion, int ENUMAlvo, String systemDate) {
        this.SOAP_ACTION = "http://tempuri.org/GetCommandsSetKeepAliveRedeAndroid2";
        this.request = new i_2("http://tempuri.org/", "GetCommandsSetKeepAliveRedeAndroid2");
        this.request.m("sessionID", Long.valueOf(sessionID));
        this.request.m("terminalID", Integer.valueOf(terminalID));
        this.request.m("ipInterno", ipAdress);
        this.request.m("hostname", deviceName);
        this.request.m("mac", hardwarePortID);
        this.request.m("version", currentVersion);
        this.request.m("alvo", Integer.valueOf(ENUMAlvo));
        this.request.m("dataAtual", systemDate);
        this.SetEnvelope();

        Object[] failResult;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            i_2 response = (i_2)this.envelope.e();
            if(response == null) {
                throw new Exception("GetCommandsSetKeepAliveRede response: null");
            }

            Object[] retroSoapObject = new Object[]{response.e(0), response.e(1)};
            return retroSoapObject;
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetCommandsSetKeepAliveRede", e);
            e.printStackTrace();
            failResult = null;
        } finally {
            this.ClearObjects();
        }

        return failResult;
    }

    public void SetTerminalInfo(int fkTerminal, int hardDriveTotalSpace, int hardDriveFreeSpace, int processorLoad, int processorCores, int totalMemory, int freeMemory, String networkConnectionType, String operatingSystem, String hardwareID) {
        this.SOAP_ACTION = "http://tempuri.org/SetTerminalInfo2";
        this.request = new i_2("http://tempuri.org/", "SetTerminalInfo2");
        this.request.m("terminalID", Integer.valueOf(fkTerminal));
        this.request.m("espacoHD", Integer.valueOf(hardDriveTotalSpace));
        this.request.m("espacoLivreHD", Integer.valueOf(hardDriveFreeSpace));
        this.request.m("usoCPU", Integer.valueOf(processorLoad));
        this.request.m("qtdNucleosProcessador", Integer.valueOf(processorCores));
        this.request.m("qtdMemoria", Integer.valueOf(totalMemory));
        this.request.m("qtdMemoriaLivre", Integer.valueOf(freeMemory));
        this.request.m("tipoConexaoRede", networkConnectionType);
        this.request.m("sistemaOperacional", operatingSystem);
        this.request.m("hasAwesomium", Boolean.valueOf(true));
        this.request.m("plataforma", "Android");
        this.request.m("mac", hardwareID);
        this.SetEnvelope();

        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
        } catch (Exception e) {
            Utils.SaveExceptionLog("SetTerminalInfo", e);
            e.printStackTrace();
        } finally {
            this.ClearObjects();
        }

    }

    public boolean UpdateCommand(int commandID) {
        this.SOAP_ACTION = "http://tempuri.org/UpdateCommandProcessed";
        this.request = new i_2("http://tempuri.org/", "UpdateCommandProcessed");
        this.request.m("id", Integer.valueOf(commandID));
        this.SetEnvelope();

        boolean value;
        try {
            this.httpTransportSE.a(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.e();
            if(result == null) {
                return false;
            }

            value = result.toString().equals("true");
        } catch (Exception e) {
            Utils.SaveExceptionLog("UpdateCommand", e);
            return false;
        } finally {
            this.ClearObjects();
        }

        return value;
    }
}
