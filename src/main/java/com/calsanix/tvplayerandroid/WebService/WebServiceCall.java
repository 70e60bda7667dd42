/*
 * Wraps each operation of a remote SOAP web service as one blocking method that takes plain Java
 * values and returns plain Java values. Each operation method follows the same sequence. It sets
 * SOAP_ACTION and a fresh request for the operation, adds the parameters, and calls SetEnvelope to
 * build the envelope and HTTP transport. It then sends with httpTransportSE.call, reads
 * envelope.getResponse(), and runs ClearObjects in a finally block. The four instance fields carry
 * the request, envelope and transport between these steps and are overwritten by every call, so a
 * call assumes no other call on the same instance is in progress. Failures during the exchange are
 * logged through Utils.SaveExceptionLog and turned into a per-method sentinel such as null, false,
 * -1 or "ws_exception", or are only logged in SetTerminalInfo.
 */
package com.calsanix.tvplayerandroid.WebService;


import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds no state until an operation method runs, so a new instance needs no setup beyond the empty
 * constructor.
 */
public final class WebServiceCall {
    private static final String namespace = "http://tempuri.org/";
    private static final String url = "/wstvplayerandroid/webservice.asmx";
    private String SOAP_ACTION = null;
    /**
     * Body of the current call; it must be assigned and filled before SetEnvelope, which captures
     * this reference as the envelope's outgoing body.
     */
    private SoapObject request = null;
    private SoapSerializationEnvelope envelope = null;
    /**
     * Replaced by every SetEnvelope call; ClearObjects later reads its url and timeout fields.
     */
    private HttpTransportSE httpTransportSE = null;

    public WebServiceCall() {
    }

    /**
     * Runs in every operation's finally block after the exchange. It opens a separate connection
     * object for the transport's URL, gives it the transport's timeout for both connect and read,
     * and disconnects it. When no transport exists yet, it does nothing.
     */
    private void ClearObjects() {
        try {
            if (this.httpTransportSE != null) {
                String urlString = this.httpTransportSE.url;
                int time = this.httpTransportSE.timeout;
                // openConnection only creates the connection object here. The flags and timeouts
                // are set on that new object and not on the transport's own connection.
                HttpURLConnection urlConnection = (HttpURLConnection)(new URL(urlString)).openConnection();
                urlConnection.setUseCaches(false);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(time);
                urlConnection.setReadTimeout(time);
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, is swallowed so that a throw from this
            // finally-block helper can never replace the caller's return value.
            ;
        }

    }

    /**
     * Calls ReturnSchedulerPlaylistAndroid for one terminal and returns the raw first two
     * properties of the response object. The caller must interpret them. It returns null on any
     * failure, including a null response, where getProperty throws a NullPointerException, or a
     * response with fewer than two properties.
     */
    public Object[] GetAgendamentoPlaylist(int idTerminal) {
        this.SOAP_ACTION = "http://tempuri.org/ReturnSchedulerPlaylistAndroid";
        this.request = new SoapObject("http://tempuri.org/", "ReturnSchedulerPlaylistAndroid");
        PropertyInfo terminalID = new PropertyInfo();
        terminalID.name = "terminalID";
        terminalID.setValue(idTerminal);
        terminalID.type = Integer.TYPE;
        this.request.addProperty(terminalID);
        // Request building and SetEnvelope run outside the try block, so an exception there
        // reaches the caller instead of producing null.
        this.SetEnvelope();

        Object[] failResult;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            SoapObject response = (SoapObject)this.envelope.getResponse();
            Object[] result = new Object[]{response.getProperty(0), response.getProperty(1)};
            return result;
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetAgendamentoPlaylist", e);
            failResult = null;
        } finally {
            // The finally block runs before the array returned inside the try reaches the caller.
            this.ClearObjects();
        }

        return failResult;
    }

    public String GetIDMethod(String nameSoap, int terminalID) {
        this.SOAP_ACTION = "http://tempuri.org/" + nameSoap;
        this.request = new SoapObject("http://tempuri.org/", nameSoap);
        PropertyInfo property = new PropertyInfo();
        property.name = "terminalID";
        property.setValue(terminalID);
        property.type = Integer.TYPE;
        this.request.addProperty(property);
        this.SetEnvelope();

        String value;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.getResponse();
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

    /**
     * Returns the text of the GetIdleFile response, or null for a null response or any failure.
     * Unlike most methods here, request building is inside the try, so errors while building also
     * yield null.
     */
    public String GetIdleFile(int idTerminal) {
        String value;
        try {
            this.SOAP_ACTION = "http://tempuri.org/GetIdleFile";
            this.request = new SoapObject("http://tempuri.org/", "GetIdleFile");
            PropertyInfo terminalID = new PropertyInfo();
            terminalID.name = "terminalID";
            terminalID.setValue(idTerminal);
            terminalID.type = Integer.TYPE;
            this.request.addProperty(terminalID);
            this.SetEnvelope();
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            Object res = this.envelope.getResponse();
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

    /**
     * Sends three integer parameters in the order grupoTI, terminalID, WhitelabelID, each typed as
     * int. It returns the response text, or null when the response is null or the call fails.
     */
    public String GetMensagemGrupoClientes(int idGrupo, int idTerminal, int whitelabel) {
        this.SOAP_ACTION = "http://tempuri.org/GetMensagemGrupoClientesByTerminal";
        this.request = new SoapObject("http://tempuri.org/", "GetMensagemGrupoClientesByTerminal");
        PropertyInfo grupoTI = new PropertyInfo();
        grupoTI.name = "grupoTI";
        grupoTI.setValue(idGrupo);
        grupoTI.type = Integer.TYPE;
        this.request.addProperty(grupoTI);
        PropertyInfo terminalID = new PropertyInfo();
        terminalID.name = "terminalID";
        terminalID.setValue(idTerminal);
        terminalID.type = Integer.TYPE;
        this.request.addProperty(terminalID);
        PropertyInfo WhitelabelID = new PropertyInfo();
        WhitelabelID.name = "WhitelabelID";
        WhitelabelID.setValue(whitelabel);
        WhitelabelID.type = Integer.TYPE;
        this.request.addProperty(WhitelabelID);
        this.SetEnvelope();

        String value;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.getResponse();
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

    /**
     * Calls GetMensagemAlertaOfflineByTerminal with the terminal ID and returns its response text.
     * It returns null both when the service answers with nothing and when the exchange throws.
     */
    public String GetNetStatus(int idTerminal) {
        this.SOAP_ACTION = "http://tempuri.org/GetMensagemAlertaOfflineByTerminal";
        this.request = new SoapObject("http://tempuri.org/", "GetMensagemAlertaOfflineByTerminal");
        PropertyInfo terminalID = new PropertyInfo();
        terminalID.name = "terminalID";
        terminalID.setValue(idTerminal);
        terminalID.type = Integer.TYPE;
        this.request.addProperty(terminalID);
        this.SetEnvelope();

        String value;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.getResponse();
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

    /**
     * Same shape as GetAgendamentoPlaylist but checks for a null response explicitly. It returns
     * the first two response properties, or null on a null response or any failure.
     */
    public Object[] GetPluginHTML5AndPluginHoraCerta(int idTerminal) {
        this.SOAP_ACTION = "http://tempuri.org/ReturnPluginHTML5AndFlashPlugin_Android";
        this.request = new SoapObject("http://tempuri.org/", "ReturnPluginHTML5AndFlashPlugin_Android");
        PropertyInfo terminalID = new PropertyInfo();
        terminalID.name = "terminalID";
        terminalID.setValue(idTerminal);
        terminalID.type = Integer.TYPE;
        this.request.addProperty(terminalID);
        this.SetEnvelope();
        SoapObject soapObject = null;

        Object[] failResult;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            soapObject = (SoapObject)this.envelope.getResponse();
            // The early return still passes through the finally block, so ClearObjects runs here
            // too.
            if(soapObject == null) {
                return null;
            }

            Object[] result = new Object[]{soapObject.getProperty(0), soapObject.getProperty(1)};
            return result;
        } catch (Exception e) {
            Utils.SaveExceptionLog("GetPluginHTML5AndPluginHoraCerta", e);
            failResult = null;
        } finally {
            this.ClearObjects();
        }

        return failResult;
    }

    /**
     * Returns six raw properties, indices 0 through 5, of the scheduler response. A response with
     * fewer properties throws inside the try and yields null.
     */
    public Object[] GetSchedule(int idTerminal) {
        this.SOAP_ACTION = "http://tempuri.org/ReturnScheduler_3_20_28_Android";
        this.request = new SoapObject("http://tempuri.org/", "ReturnScheduler_3_20_28_Android");
        PropertyInfo terminalID = new PropertyInfo();
        terminalID.name = "terminalID";
        terminalID.setValue(idTerminal);
        terminalID.type = Integer.TYPE;
        this.request.addProperty(terminalID);
        this.SetEnvelope();
        SoapObject soapObject = null;

        Object[] failResult;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            soapObject = (SoapObject)this.envelope.getResponse();
            Object[] result = new Object[]{soapObject.getProperty(0), soapObject.getProperty(1), soapObject.getProperty(2), soapObject.getProperty(3), soapObject.getProperty(4), soapObject.getProperty(5)};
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

    /**
     * Sends names and imagens each as the single "string" child of its own array element and
     * returns the service's answer parsed as an int. The result is -1 on any failure, including a
     * null response (toString throws) or non-numeric text (parseInt throws).
     */
    public int RegisterThumbnail(int idTerminal, String names, String imagens) {
        int value;
        try {
            this.SOAP_ACTION = "http://tempuri.org/RegisterThumbnailAndroid";
            this.request = new SoapObject("http://tempuri.org/", "RegisterThumbnailAndroid");
            PropertyInfo terminalID = new PropertyInfo();
            terminalID.name = "terminalID";
            terminalID.setValue(idTerminal);
            terminalID.type = Integer.TYPE;
            this.request.addProperty(terminalID);
            SoapObject namesObject = new SoapObject("http://tempuri.org/", "names");
            SoapObject imagensObject = new SoapObject("http://tempuri.org/", "imagens");
            namesObject.addProperty("string", names);
            imagensObject.addProperty("string", imagens);
            // Container elements are appended after terminalID, so the body order is terminalID,
            // names, imagens.
            this.request.addSoapObject(namesObject);
            this.request.addSoapObject(imagensObject);
            this.SetEnvelope();
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            // For example, a response of "7" returns 7, while "ok" throws NumberFormatException
            // and the method returns -1.
            value = Integer.parseInt(this.envelope.getResponse().toString());
        } catch (Exception e) {
            Utils.SaveExceptionLog("RegisterThumbnail", e);
            e.printStackTrace();
            return -1;
        } finally {
            this.ClearObjects();
        }

        return value;
    }

    /**
     * Reports error log entries as two parallel arrays, IDs as "int" children and data as "string"
     * children. It returns true only when the service answers with a positive integer.
     */
    public boolean RegisterVideoError(int idTerminal, Vector<Integer> logId, Vector<String> logData) {
        try {
            this.SOAP_ACTION = "http://tempuri.org/RegisterVideoErrorAndroid";
            this.request = new SoapObject("http://tempuri.org/", "RegisterVideoErrorAndroid");
            PropertyInfo terminalID = new PropertyInfo();
            terminalID.name = "terminalID";
            terminalID.setValue(idTerminal);
            terminalID.type = Integer.TYPE;
            this.request.addProperty(terminalID);
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "videoErrorLogID");

            Iterator iterator;
            // The add sits in the for-update clause and the body is empty, so each next() value is
            // appended in iterator order. An empty vector yields an empty container element, and a
            // null vector throws and makes the method return false.
            for(iterator = logId.iterator(); iterator.hasNext(); soapObject.addProperty("int", iterator.next())) {
                ;
            }

            SoapObject object = new SoapObject("http://tempuri.org/", "errorLogData");

            Object res;
            // Here the body fetches the element and the update clause appends it, giving the same
            // order-preserving result as the loop above.
            for(iterator = logData.iterator(); iterator.hasNext(); object.addProperty("string", res)) {
                res = iterator.next();
            }

            this.request.addSoapObject(soapObject);
            this.request.addSoapObject(object);
            this.SetEnvelope();
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.getResponse();
            // For example, "3" gives true and "0" gives false. A non-numeric answer throws
            // NumberFormatException, which the catch turns into false.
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

    /**
     * Sends five lists as five array elements in body order videoID, data, tipoMidiaID, duracao
     * and param1. Each list is iterated on its own with no length check. It returns true only when
     * the service answers with a positive integer, and false on any failure.
     */
    public boolean RegisterVideoReproduce(int fkTerminal, ArrayList<Integer> videosID, ArrayList<String> videosData, ArrayList<Integer> mediaTypeID, ArrayList<Integer> duration, ArrayList<Integer> minimized) {
        try {
            this.SOAP_ACTION = "http://tempuri.org/RegisterVideoReproduceAndroid";
            this.request = new SoapObject("http://tempuri.org/", "RegisterVideoReproduceAndroid");
            PropertyInfo terminalID = new PropertyInfo();
            terminalID.name = "terminalID";
            terminalID.setValue(fkTerminal);
            terminalID.type = Integer.TYPE;
            this.request.addProperty(terminalID);
            SoapObject videoIdObject = new SoapObject("http://tempuri.org/", "videoID");

            Iterator iterator;
            // intValue is shared by the four integer loops. Each iteration assigns it in the body
            // before the update clause appends it, so no value carries over from one list to the
            // next.
            Object intValue;
            for(iterator = videosID.iterator(); iterator.hasNext(); videoIdObject.addProperty("int", intValue)) {
                intValue = iterator.next();
            }

            SoapObject dataObject = new SoapObject("http://tempuri.org/", "data");

            Object stringValue;
            for(iterator = videosData.iterator(); iterator.hasNext(); dataObject.addProperty("string", stringValue)) {
                stringValue = iterator.next();
            }

            SoapObject mediaTypeObject = new SoapObject("http://tempuri.org/", "tipoMidiaID");

            for(iterator = mediaTypeID.iterator(); iterator.hasNext(); mediaTypeObject.addProperty("int", intValue)) {
                intValue = iterator.next();
            }

            SoapObject durationObject = new SoapObject("http://tempuri.org/", "duracao");

            for(iterator = duration.iterator(); iterator.hasNext(); durationObject.addProperty("int", intValue)) {
                intValue = iterator.next();
            }

            SoapObject param1Object = new SoapObject("http://tempuri.org/", "param1");

            for(iterator = minimized.iterator(); iterator.hasNext(); param1Object.addProperty("int", intValue)) {
                intValue = iterator.next();
            }

            // Appending order fixes the order of the array elements in the request body.
            this.request.addSoapObject(videoIdObject);
            this.request.addSoapObject(dataObject);
            this.request.addSoapObject(mediaTypeObject);
            this.request.addSoapObject(durationObject);
            this.request.addSoapObject(param1Object);
            this.SetEnvelope();
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.getResponse();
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

    /**
     * Sends the video IDs as "int" children of a videoIDS element. It returns true only for a
     * positive integer answer, and false for zero, negative, null, non-numeric or failed calls.
     */
    public boolean RegisterVideoStatus(int fkTerminalID, ArrayList<Integer> videosID) {
        try {
            this.SOAP_ACTION = "http://tempuri.org/RegisterVideoStatus";
            this.request = new SoapObject("http://tempuri.org/", "RegisterVideoStatus");
            PropertyInfo terminalID = new PropertyInfo();
            terminalID.name = "terminalID";
            terminalID.setValue(fkTerminalID);
            terminalID.type = Integer.TYPE;
            this.request.addProperty(terminalID);
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "videoIDS");

            Iterator iterator;
            for(iterator = videosID.iterator(); iterator.hasNext(); soapObject.addProperty("int", iterator.next())) {
                ;
            }

            this.request.addSoapObject(soapObject);
            this.SetEnvelope();
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.getResponse();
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

    /**
     * Looks up a terminal by inventory ID, sent as a String-typed parameter. It returns the first
     * two response properties, or null when the response is null, too short, or the call fails.
     */
    public Object[] SelectTerminal2(String idInventario) {
        this.SOAP_ACTION = "http://tempuri.org/SelectTerminalAndroid5";
        this.request = new SoapObject("http://tempuri.org/", "SelectTerminalAndroid5");
        PropertyInfo inventarioID = new PropertyInfo();
        inventarioID.name = "inventoryID";
        inventarioID.setValue(idInventario);
        inventarioID.type = String.class;
        this.request.addProperty(inventarioID);
        this.SetEnvelope();
        SoapObject soapObject = null;

        Object[] failResult;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            soapObject = (SoapObject)this.envelope.getResponse();
            Object[] result = new Object[]{soapObject.getProperty(0), soapObject.getProperty(1)};
            return result;
        } catch (Exception e) {
            Utils.SaveExceptionLog("SelectTerminal2", e);
            failResult = null;
        } finally {
            this.ClearObjects();
        }

        return failResult;
    }

    /**
     * Public but meant to be called by each operation method after its request is complete. It
     * builds a new envelope and transport every time, so nothing from an earlier call is reused.
     */
    public void SetEnvelope() {
        this.envelope = new SoapSerializationEnvelope();
        // Turns on ksoap2's .NET compatibility mode for the serialization of this envelope.
        this.envelope.dotNet = true;
        this.envelope.bodyOut = this.request;
        this.httpTransportSE = new HttpTransportSE("http://" + String.format(DEFS.SERVER_HOST, 10) + url, DEFS.TIMEOUT);
        // With debug on, ksoap2 keeps the request and response dumps on the transport object.
        this.httpTransportSE.debug = true;
    }

    /**
     * Returns a three-state Boolean: null when the exchange throws, false for a null response, and
     * otherwise whether the response text is exactly "true".
     */
    public Boolean ActiveTerminal(String InventoryID, String CodigoAtivacao) {
        this.SOAP_ACTION = "http://tempuri.org/ActiveTerminal";
        this.request = new SoapObject("http://tempuri.org/", "ActiveTerminal");
        // Parameters are added by name and value, and the names are sent verbatim as element
        // names.
        this.request.addProperty("inventoryId", InventoryID);
        this.request.addProperty("hardwareID", CodigoAtivacao);
        this.SetEnvelope();

        Boolean value;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);

            Object result = this.envelope.getResponse();
            if(result == null) {
                return Boolean.valueOf(false);
            }

            // The comparison is case-sensitive, so "True" or " true" gives false.
            value = Boolean.valueOf(result.toString().equals("true"));
        } catch (Exception e) {
            Utils.SaveExceptionLog("ActiveTerminal", e);
            return null;
        } finally {
            this.ClearObjects();
        }

        return value;
    }

    /**
     * Returns the activation status parsed as an int. It returns -2 when the response is null and
     * -3 when anything throws, including non-numeric response text.
     */
    public int GetActivationStatus(String InventoryID, String CodigoAtivacao) {
        this.SOAP_ACTION = "http://tempuri.org/GetActivationStatus";
        this.request = new SoapObject("http://tempuri.org/", "GetActivationStatus");
        this.request.addProperty("inventoryId", InventoryID);
        this.request.addProperty("hardwareID", CodigoAtivacao);
        this.SetEnvelope();

        int value;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.getResponse();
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

    /**
     * Sends eight values describing the terminal and its session, with sessionID as a long, and
     * returns the first two properties of the response. It returns null for a null response or any
     * failure.
     */
    public Object[] GetCommandsSetKeepAliveRede(long sessionID, int terminalID, String ipAdress, String deviceName, String hardwarePortID, String currentVersion, int ENUMAlvo, String systemDate) {
        this.SOAP_ACTION = "http://tempuri.org/GetCommandsSetKeepAliveRedeAndroid2";
        this.request = new SoapObject("http://tempuri.org/", "GetCommandsSetKeepAliveRedeAndroid2");
        this.request.addProperty("sessionID", sessionID);
        this.request.addProperty("terminalID", terminalID);
        this.request.addProperty("ipInterno", ipAdress);
        this.request.addProperty("hostname", deviceName);
        this.request.addProperty("mac", hardwarePortID);
        this.request.addProperty("version", currentVersion);
        this.request.addProperty("alvo", ENUMAlvo);
        this.request.addProperty("dataAtual", systemDate);
        this.SetEnvelope();

        Object[] failResult;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            SoapObject response = (SoapObject)this.envelope.getResponse();
            if(response == null) {
                // Throwing here routes a null response through the same catch path, so it is
                // logged with a descriptive message before null is returned.
                throw new Exception("GetCommandsSetKeepAliveRede response: null");
            }

            Object[] retroSoapObject = new Object[]{response.getProperty(0), response.getProperty(1)};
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

    /**
     * Sends terminal hardware and system figures and ignores any response, so the caller learns
     * nothing about success. Failures are logged and printed but never reported back.
     */
    public void SetTerminalInfo(int fkTerminal, int hardDriveTotalSpace, int hardDriveFreeSpace, int processorLoad, int processorCores, int totalMemory, int freeMemory, String networkConnectionType, String operatingSystem, String hardwareID) {
        this.SOAP_ACTION = "http://tempuri.org/SetTerminalInfo2";
        this.request = new SoapObject("http://tempuri.org/", "SetTerminalInfo2");
        this.request.addProperty("terminalID", fkTerminal);
        this.request.addProperty("espacoHD", hardDriveTotalSpace);
        this.request.addProperty("espacoLivreHD", hardDriveFreeSpace);
        this.request.addProperty("usoCPU", processorLoad);
        this.request.addProperty("qtdNucleosProcessador", processorCores);
        this.request.addProperty("qtdMemoria", totalMemory);
        this.request.addProperty("qtdMemoriaLivre", freeMemory);
        this.request.addProperty("tipoConexaoRede", networkConnectionType);
        this.request.addProperty("sistemaOperacional", operatingSystem);
        // These two values are fixed and do not depend on any argument.
        this.request.addProperty("hasAwesomium", true);
        this.request.addProperty("plataforma", "Android");
        this.request.addProperty("mac", hardwareID);
        this.SetEnvelope();

        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
        } catch (Exception e) {
            Utils.SaveExceptionLog("SetTerminalInfo", e);
            e.printStackTrace();
        } finally {
            this.ClearObjects();
        }

    }

    /**
     * Marks one command as processed and returns true only when the response text is exactly
     * "true". It returns false for a null response, any other text, or any failure.
     */
    public boolean UpdateCommand(int commandID) {
        this.SOAP_ACTION = "http://tempuri.org/UpdateCommandProcessed";
        this.request = new SoapObject("http://tempuri.org/", "UpdateCommandProcessed");
        this.request.addProperty("id", commandID);
        this.SetEnvelope();

        boolean value;
        try {
            this.httpTransportSE.call(this.SOAP_ACTION, this.envelope);
            Object result = this.envelope.getResponse();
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
