/*
 * Maps a camera make and model to an IPCamera profile object by checking each profile class's list
 * of supported devices in a fixed order, and builds the make and model lists a user picks from.
 * profileForIPCamera reads make and model out of stored JSON, wraps them in a CameraDevice and
 * hands both to profileForDevice, which restores the profile from that JSON. profileForMakeModel
 * takes the same path with no JSON, so the profile is built with defaults. duplicate round-trips
 * an existing camera through its JSON and then gives the copy a new ID. getMakes sorts the Make
 * enum's display labels, and getModelsForMake scans the profile classes' device lists for one
 * make. The only shared state is the lazily created instance returned by getInstance.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.IPCamera;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class acts as a Factory for generating correct camera profiles for known IP Cameras and
 * Video Servers given a CameraDevice object. The profileForDevice method should be updated any
 * time a new camera profile is created.
 *
 * This class is a Singleton and accessed globally via getInstance()
 */
public class IPCameraFactory {

    /** prevent new() */
    protected IPCameraFactory() {
        // The constructor ends by calling the overridable initializeInstance hook, so a subclass
        // can run setup without redefining the constructor. In Java that override runs before the
        // subclass's own field initializers have been applied.
        initializeInstance();
    }

    /** Called at the end of the constructor */
    protected void initializeInstance() {
    }

    /**
     * Each make constant carries the label shown to the user, and getMakes returns those labels
     * rather than the constant names. The constants include URL as a make of its own.
     */
    public enum Make {
        SEVENLINKS("7Links"), ACROMEDIA("Acromedia"), ACTIVA("Activa"), AGASIO("Agasio"), AIRLINK("AirLink"),
        AIRSIGHT("Airsight"), AXIS("Axis"), AZTECH("Aztech"),
        BIQU("BiQu"), DANNOVO("Dannovo"), DERICAM("Dericam"),
        DIGICOM("Digicom"), EASYSE("EasySE"), EASYN("EasyN"),
        EMINENT("Eminent"), FOSCAM("Foscam"),
        HEDEN("Heden"), HOOTOO("Hootoo"), HORSTEK("Horstek"),
        IBABY("iBaby"), ICAMPLUS("iCam+"), INCAM("InCam"),
        INSTAR("Instar"), IPCAMCENTRAL("IPcam Central"), IPUX("Ipux"),
        KAICONG("KaiCong"), KINSON("Kinson"), MYIHOME("MyiHome"),
        PROCCTV("ProCCTV"), SAGAEYE("SagaEye"), SMARTHOME("SmartHome"),
        SOLWISE("Solwise"), STORAGE_OPTIONS("Storage Options"), SUNEYES("SunEyes"),
        TENVIS("Tenvis"), TRENDNET("Trendnet"), WANSVIEW("Wansview"),
        ALINK("A-Link"), YCAM("Y-cam"), WIFIBABY("WifiBaby"),
        SHARX("Sharx"), SPYONABIRD("Spy On A Bird"), VUEEYE("Vue Eye"),
        LTS("LTS"), SPARKLAN("Sparklan"),
        DLINK("D-Link"), WEBCAMXP("WebcamXP"), EVOCAM("Evocam"), NETCAMSTUDIO("Netcam Studio"),
        IPWEBCAMANDROID("IP Webcam (Android)"), LILIN("Lilin"), BLUEIRIS("Blue Iris"),
        MOLOC("MOLOC"), CIPCAM("CIPCAM"), TOSHIBA("Toshiba"), VIVOTEK("Vivotek"),
        CISCO("Cisco"), LEVELONE("Level One"), ABUS("Abus"),
        LINKSYS("Linksys"), SERCOMM("Sercomm"), XANBOO("Xanboo"),
        SONY("Sony"), WANSCAM("Wanscam"), EYESIGHT("EyeSight"),
        NEOCOOLCAM("NEO Coolcam"), DUCKI("Ducki"), COWKEY("Cowkey"),
        LOFTEK("Loftek"), ELRO("ELRO"), PANASONIC("Panasonic"),
        COMPRO("Compro"), APERHOME("Aper"), IVCCO("IVCCO"),
        ABS("ABS"), ALFA("Alfa"), AMTK("A-MTK"), XVISION("XVision"),
        ACTI("ACTi"), BEWAN("Bewan"), SATECH("SA Tech"), SMARTINDUSTRY("Smart Industry"),
        DIGITAL777("Digital777.com"), ARMORVIEW("ArmorView"), DBPOWER("DBPower"),
        MAYGION("MayGion"), ADVANCE("Advance"), APEXIS("Apexis"),
        AQUILAVIZION("Aquila Vizion"), AIRLIVE("AirLive"), ALLNET("Allnet"),
        LOREX("Lorex"), TPLINK("TP-Link"), ASTAK("Astak"),
        WENHUA("Wenhua"), ACAM("Acam"), BRICKCOM("Brickcom"),
        TOPICA("Topica"), BEWARD("Beward"), AMOVISION("Amovision"), IPS("IPS"),
        LYNSTAN("Lynstan"), CANON("Canon"), ZAVIO("Zavio"),
        SAMSUNG("Samsung"), HUNT("Hunt Electric"), PLANET("Planet"), WIREPATH("Wirepath"),
        STARDOT("StarDot"), AVTECH("AVTech"), BASLER("Basler"),
        VSTARCAM("Vstarcam"), HAWKING("Hawking"), MICRONET("Micronet"),
        SITECOM("Sitecom"), GRANDSTREAM("Grandstream"), JVC("JVC"), INTELLINET("Intellinet"),
        EDIMAX("Edimax"), ZONET("Zonet"), ENEO("Eneo"), APPRO("Appro"), IPXDDK("IPX DDK"),
        FLEXWATCH("FlexWatch"), DEDICATEDMICROS("Dedicated Micros"), AVIGILON("Avigilon"),
        AVIOSYS("Aviosys"), ASANTE("Asante"), BOSCH("Bosch"), CONVISION("Convision"),
        DALLMEIER("Dallmeier"), ICAMVIEW("iCamView"), IGUARD("iGuard"), IMEGE("iMege"),
        ICYBOX("Icy Box"), DAHUA("Dahua"), EYESPY247("EyeSpy247"), MARMITEK("Marmitek"),
        TALOS("Talos"), MOBOTIX("Mobotix"), JETVIEW("JetView"), URL("URL"),
        YAWCAM("YawCam");

        /**
         * The display label may contain spaces, digits and punctuation, for example "IP Webcam
         * (Android)" or "Digital777.com", so it is not a valid identifier and cannot be mapped
         * back with valueOf.
         */
        private final String text;

        /**
         * Enum constructors are implicitly private, so the only labels are the ones declared
         * above.
         */
        Make(final String text) {
            this.text = text;
        }

        /**
         * Overriding toString makes every string conversion of a Make, including the one done in
         * toStringList, yield the label. For example, SEVENLINKS becomes "7Links".
         */
        @Override
        public String toString() {
            return text;
        }

        /**
         * Builds the list by reflectively calling toString on each constant, in declaration order.
         * It works for any enum type, and for Make it yields the overridden labels. The result is
         * always an ArrayList, which the cast in getMakes depends on.
         */
        static <T extends Enum<T>> List<String> toStringList(Class<T> clz) {
            try {
                List<String> res = new ArrayList<String>();
                // getMethod finds the public toString, and invoke dispatches virtually, so Make's
                // override is the one run, not Enum's default that returns the constant name.
                Method getDisplayValue = clz.getMethod("toString");
                // The type bound T extends Enum<T> means getEnumConstants returns the constants
                // here rather than null, and it returns them in the order they are declared.
                for (Object e : clz.getEnumConstants()) {
                    res.add((String) getDisplayValue.invoke(e));
                }
                return res;
            } catch (Exception ex) {
                // Checked reflection exceptions are wrapped in an unchecked RuntimeException, so
                // callers such as getMakes need no try block.
                throw new RuntimeException(ex);
            }
        }
    }
    /** Get the default instance of the factory */
    private static IPCameraFactory sInstance = null;
    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static IPCameraFactory getInstance() {
        if (sInstance == null) {
            sInstance = new IPCameraFactory();
        }
        return sInstance;
    }
    /**
     * Obtain a list of all the camera class names
     */
    public static ArrayList<String> getCameraClassnames() {
        // Arrays.asList gives a fixed-size view, so wrapping it in a new ArrayList lets the caller
        // add or remove entries. Because a fresh list of these 21 names is built on every call,
        // such changes do not carry over to later calls.
        ArrayList<String> classnames = new ArrayList<String>(Arrays.asList(
                "AlphaNetworks1",
                "AlphaNetworks4",
                "Axis",
                "BlueIris3",
                "DLink9xx",
                "Evocam",
                "Foscam890x",
                "Foscam891x",
                "Foscam86xx",
                "Foscam9821",
                "IPWebcamAndroid",
                "LilinCMX",
                "LilinHD",
                "Linksys1",
                "NetcamStudio",
                "Panasonic1",
                "Sony4",
                "VivotekMJPEG",
                "WansviewB",
                "WebcamXP",
                "Ycam"
        ));

        // The names come back in the order written above; they are not sorted.
        return classnames;
    }

    /**
     * Identify the required camera profile given a CameraDevice object
     *
     * @return The specific camera profile or null
     */
    public static IPCamera profileForDevice(CameraDevice device, JSONObject json) {
        // ABS
        if (ABS1.getSupportedDevices().contains(device))
            return null == json ? new ABS1() : new ABS1(json);
        // The checks run top to bottom, and the first class whose supported list contains the
        // device wins. List.contains compares with CameraDevice.equals, so if two profile classes
        // list the same make and model, the one checked earlier is returned. A null json selects
        // the default constructor; otherwise the profile is rebuilt from the stored JSON. When
        // nothing matches, the method falls through and returns null.
        if (ABS2.getSupportedDevices().contains(device))
            return null == json ? new ABS2() : new ABS2(json);
        // Acti
        if (ACTi.getSupportedDevices().contains(device))
            return null == json ? new ACTi() : new ACTi(json);
        // AirLive
        if (Airlive.getSupportedDevices().contains(device))
            return null == json ? new Airlive() : new Airlive(json);
        // Ajax
        if (Ajax.getSupportedDevices().contains(device))
            return null == json ? new Ajax() : new Ajax(json);
        // Allnet
        if (Allnet.getSupportedDevices().contains(device))
            return null == json ? new Allnet() : new Allnet(json);
        // Alpha Networks
        if (AlphaNetworks1.getSupportedDevices().contains(device))
            return null == json ? new AlphaNetworks1() : new AlphaNetworks1(json);
        // The Alpha Networks variants are tried in numeric order, so a device listed by both 1 and
        // 2 gets an AlphaNetworks1 profile.
        if (AlphaNetworks2.getSupportedDevices().contains(device))
            return null == json ? new AlphaNetworks2() : new AlphaNetworks2(json);
        if (AlphaNetworks4.getSupportedDevices().contains(device))
            return null == json ? new AlphaNetworks4() : new AlphaNetworks4(json);
        if (AlphaNetworks5.getSupportedDevices().contains(device))
            return null == json ? new AlphaNetworks5() : new AlphaNetworks5(json);
        if (AlphaNetworks6.getSupportedDevices().contains(device))
            return null == json ? new AlphaNetworks6() : new AlphaNetworks6(json);
        // Axis is tested here, ahead of the Apexis block, so an Axis device resolves at this
        // point.
        if (Axis.getSupportedDevices().contains(device))
            return null == json ? new Axis() : new Axis(json);
        // Apexis
        if (Apexis1.getSupportedDevices().contains(device))
            return null == json ? new Apexis1() : new Apexis1(json);
        // Apexis2 is reached only for devices that Apexis1's list does not contain.
        if (Apexis2.getSupportedDevices().contains(device))
            return null == json ? new Apexis2() : new Apexis2(json);
        // Asante
        if (Asante.getSupportedDevices().contains(device))
            return null == json ? new Asante() : new Asante(json);
        // Astak
        if (Astak.getSupportedDevices().contains(device))
            return null == json ? new Astak() : new Astak(json);
        // Avigilon
        if (Avigilon1.getSupportedDevices().contains(device))
            return null == json ? new Avigilon1() : new Avigilon1(json);
        // Aviosys
        if (Aviosys1.getSupportedDevices().contains(device))
            return null == json ? new Aviosys1() : new Aviosys1(json);
        // Aviosys2 is tried only after Aviosys1 has failed to match.
        if (Aviosys2.getSupportedDevices().contains(device))
            return null == json ? new Aviosys2() : new Aviosys2(json);
        // AVTech
        if (AVTech1.getSupportedDevices().contains(device))
            return null == json ? new AVTech1() : new AVTech1(json);
        // Axis
        if (Axis.getSupportedDevices().contains(device))
            return null == json ? new Axis() : new Axis(json);
        // Basler
        if (Basler.getSupportedDevices().contains(device))
            return null == json ? new Basler() : new Basler(json);
        // Bewan
        if (Bewan.getSupportedDevices().contains(device))
            return null == json ? new Bewan() : new Bewan(json);
        // Blue Iris
        if (BlueIris3.getSupportedDevices().contains(device))
            return null == json ? new BlueIris3() : new BlueIris3(json);
        // Bosch
        if (Bosch.getSupportedDevices().contains(device))
            return null == json ? new Bosch() : new Bosch(json);
        // Brickcom
        if (Brickcom.getSupportedDevices().contains(device))
            return null == json ? new Brickcom() : new Brickcom(json);
        // Canon
        if (Canon.getSupportedDevices().contains(device))
            return null == json ? new Canon() : new Canon(json);
        // Cisco
        if (Cisco2.getSupportedDevices().contains(device))
            return null == json ? new Cisco2() : new Cisco2(json);
        // Compro
        if (Compro.getSupportedDevices().contains(device))
            return null == json ? new Compro() : new Compro(json);
        // Convision
        if (Convision.getSupportedDevices().contains(device))
            return null == json ? new Convision() : new Convision(json);
        // Cowkey
        if (Cowkey1.getSupportedDevices().contains(device))
            return null == json ? new Cowkey1() : new Cowkey1(json);
        // Dahua
        if (Dahua.getSupportedDevices().contains(device))
            return null == json ? new Dahua() : new Dahua(json);
        // Dallmeier
        if (Dallmeier.getSupportedDevices().contains(device))
            return null == json ? new Dallmeier() : new Dallmeier(json);
        // Dannovo
        if (Dannovo.getSupportedDevices().contains(device))
            return null == json ? new Dannovo() : new Dannovo(json);
        // Dedicated Micros
        if (DedicatedMicros.getSupportedDevices().contains(device))
            return null == json ? new DedicatedMicros() : new DedicatedMicros(json);
        // Dericam
        if (Dericam.getSupportedDevices().contains(device))
            return null == json ? new Dericam() : new Dericam(json);
        // Dericam601 is reached only when the generic Dericam list does not contain the device.
        if (Dericam601.getSupportedDevices().contains(device))
            return null == json ? new Dericam601() : new Dericam601(json);
        // DLink
        if (DLink9xx.getSupportedDevices().contains(device))
            return null == json ? new DLink9xx() : new DLink9xx(json);
        // Edimax
        if (Edimax.getSupportedDevices().contains(device))
            return null == json ? new Edimax() : new Edimax(json);
        // Eneo
        if (Eneo.getSupportedDevices().contains(device))
            return null == json ? new Eneo() : new Eneo(json);
        // Evocam
        if (Evocam.getSupportedDevices().contains(device))
            return null == json ? new Evocam() : new Evocam(json);
        // FlexWatch
        if (FlexWatch1.getSupportedDevices().contains(device))
            return null == json ? new FlexWatch1() : new FlexWatch1(json);
        // FlexWatch2 is tried only after FlexWatch1 has failed to match.
        if (FlexWatch2.getSupportedDevices().contains(device))
            return null == json ? new FlexWatch2() : new FlexWatch2(json);
        // Foscam
        if (Foscam86xx.getSupportedDevices().contains(device))
            return null == json ? new Foscam86xx() : new Foscam86xx(json);
        // Here Foscam86xx is tested first, while getModelsForMake lists 890x first. The order
        // changes which profile is returned only when a device appears in more than one Foscam
        // list.
        if (Foscam890x.getSupportedDevices().contains(device))
            return null == json ? new Foscam890x() : new Foscam890x(json);
        // Foscam891x is tried only after the 86xx and 890x lists have failed to match.
        if (Foscam891x.getSupportedDevices().contains(device))
            return null == json ? new Foscam891x() : new Foscam891x(json);
        // Foscam9821 is the last Foscam profile tried.
        if (Foscam9821.getSupportedDevices().contains(device))
            return null == json ? new Foscam9821() : new Foscam9821(json);
        // Grandstream
        if (Grandstream.getSupportedDevices().contains(device))
            return null == json ? new Grandstream() : new Grandstream(json);
        // Hawking
        if (Hawking.getSupportedDevices().contains(device))
            return null == json ? new Hawking() : new Hawking(json);
        // Hunt
        if (Hunt.getSupportedDevices().contains(device))
            return null == json ? new Hunt() : new Hunt(json);
        // iCamView
        if (ICamView.getSupportedDevices().contains(device))
            return null == json ? new ICamView() : new ICamView(json);
        // IMege is tested under the iCamView heading, right after ICamView, so ICamView wins any
        // device that both classes list.
        if (IMege.getSupportedDevices().contains(device))
            return null == json ? new IMege() : new IMege(json);
        // Intellinet
        if (Intellinet1.getSupportedDevices().contains(device))
            return null == json ? new Intellinet1() : new Intellinet1(json);
        // Intellinet2 is tried only after Intellinet1 has failed to match.
        if (Intellinet2.getSupportedDevices().contains(device))
            return null == json ? new Intellinet2() : new Intellinet2(json);
        // IPCC96xx
        if (IPCC96xx.getSupportedDevices().contains(device))
            return null == json ? new IPCC96xx() : new IPCC96xx(json);
        // IPux H.264
        if (IPuxH264.getSupportedDevices().contains(device))
            return null == json ? new IPuxH264() : new IPuxH264(json);
        // Ip Webcam Android
        if (IPWebcamAndroid.getSupportedDevices().contains(device))
            return null == json ? new IPWebcamAndroid() : new IPWebcamAndroid(json);
        // IPXDDK
        if (IPXDDK.getSupportedDevices().contains(device))
            return null == json ? new IPXDDK() : new IPXDDK(json);
        // IVC Relay
        if (IVCRelay.getSupportedDevices().contains(device))
            return null == json ? new IVCRelay() : new IVCRelay(json);
        // JVC
        if (JVC1.getSupportedDevices().contains(device))
            return null == json ? new JVC1() : new JVC1(json);
        // JVC2 is tried only after JVC1 has failed to match.
        if (JVC2.getSupportedDevices().contains(device))
            return null == json ? new JVC2() : new JVC2(json);
        // Lilin
        if (LilinCMX.getSupportedDevices().contains(device))
            return null == json ? new LilinCMX() : new LilinCMX(json);
        // LilinHD is tried only after LilinCMX has failed to match.
        if (LilinHD.getSupportedDevices().contains(device))
            return null == json ? new LilinHD() : new LilinHD(json);
        // Linksys
        if (Linksys1.getSupportedDevices().contains(device))
            return null == json ? new Linksys1() : new Linksys1(json);
        // LevelOne
        if (LevelOne5.getSupportedDevices().contains(device))
            return null == json ? new LevelOne5() : new LevelOne5(json);
        // LevelOne6 is tried only after LevelOne5 has failed to match.
        if (LevelOne6.getSupportedDevices().contains(device))
            return null == json ? new LevelOne6() : new LevelOne6(json);
        // Lynstan
        if (Lynstan1.getSupportedDevices().contains(device))
            return null == json ? new Lynstan1() : new Lynstan1(json);
        // MJPEG
        if (MJPEG.getSupportedDevices().contains(device))
            return null == json ? new MJPEG() : new MJPEG(json);
        // Mobotix
        if (Mobotix.getSupportedDevices().contains(device))
            return null == json ? new Mobotix() : new Mobotix(json);
        // Panasonic
        if (Panasonic1.getSupportedDevices().contains(device))
            return null == json ? new Panasonic1() : new Panasonic1(json);
        // Panasonic_iPro1 is reached only for devices missing from Panasonic1's list.
        if (Panasonic_iPro1.getSupportedDevices().contains(device))
            return null == json ? new Panasonic_iPro1() : new Panasonic_iPro1(json);
        // Planet
        if (Planet2.getSupportedDevices().contains(device))
            return null == json ? new Planet2() : new Planet2(json);
        // Planet3 is tried only after Planet2 has failed to match.
        if (Planet3.getSupportedDevices().contains(device))
            return null == json ? new Planet3() : new Planet3(json);
        // Samsung
        if (Samsung1.getSupportedDevices().contains(device))
            return null == json ? new Samsung1() : new Samsung1(json);
        // SamsungiPolis is tried only after Samsung1 has failed to match.
        if (SamsungiPolis.getSupportedDevices().contains(device))
            return null == json ? new SamsungiPolis() : new SamsungiPolis(json);
        // Sony
        if (Sony4.getSupportedDevices().contains(device))
            return null == json ? new Sony4() : new Sony4(json);
        // StarDot
        if (StarDotNetcam.getSupportedDevices().contains(device))
            return null == json ? new StarDotNetcam() : new StarDotNetcam(json);
        // Wanscam
        if (WanscamH.getSupportedDevices().contains(device))
            return null == json ? new WanscamH() : new WanscamH(json);
        // WebcamXP
        if (WebcamXP.getSupportedDevices().contains(device))
            return null == json ? new WebcamXP() : new WebcamXP(json);
        // Netcam Studio
        if (NetcamStudio.getSupportedDevices().contains(device))
            return null == json ? new NetcamStudio() : new NetcamStudio(json);
        // Vivotek
        if (VivotekJPEG.getSupportedDevices().contains(device))
            return null == json ? new VivotekJPEG() : new VivotekJPEG(json);
        // VivotekMJPEG is tried only after VivotekJPEG has failed to match, so a device in both
        // lists gets the JPEG profile.
        if (VivotekMJPEG.getSupportedDevices().contains(device))
            return null == json ? new VivotekMJPEG() : new VivotekMJPEG(json);
        // Wansview
        if (WansviewB.getSupportedDevices().contains(device))
            return null == json ? new WansviewB() : new WansviewB(json);
        // WansviewQ is tried only after WansviewB has failed to match.
        if (WansviewQ.getSupportedDevices().contains(device))
            return null == json ? new WansviewQ() : new WansviewQ(json);
        // YawCam
        if (Yawcam.getSupportedDevices().contains(device))
            return null == json ? new Yawcam() : new Yawcam(json);
        // Y-Cam
        if (Ycam.getSupportedDevices().contains(device))
            return null == json ? new Ycam() : new Ycam(json);
        // Zavio
        if (Zavio2.getSupportedDevices().contains(device))
            return null == json ? new Zavio2() : new Zavio2(json);



        // If this happens, an unsupported camera is being used
        return null;
    }

    /**
     * Rebuilds a saved camera from its JSON by pulling out make and model and delegating to
     * profileForDevice with the same JSON. It returns null when no profile class lists that pair.
     */
    public static IPCamera profileForIPCamera(JSONObject json) {
        // These defaults stay in place when the key is missing, so the lookup still runs with an
        // empty make.
        String make = "";
        try {
            // org.json's getString throws JSONException when the key is absent, rather than
            // returning null.
            make = json.getString("make");
        } catch (JSONException e) {
            // The failure is only logged, so a record missing its make still reaches the model
            // read and the profile lookup.
            IPCameraApplication.debugLog("IPCameraFactory", e.getMessage());
        }

        // The same fallback applies to the model.
        String model = "";
        try {
            // The model is read independently of the make, so a missing make does not stop the
            // model from being read.
            model = json.getString("model");
        } catch (JSONException e) {
            // As with the make, a missing model is logged and skipped rather than aborting the
            // rebuild.
            IPCameraApplication.debugLog("IPCameraFactory", e.getMessage());
        }

        // A CameraDevice built from these two strings is the key that profileForDevice compares
        // against each supported list.
        CameraDevice device = new CameraDevice(make, model);

        // Passing the JSON on selects each profile's JSON constructor, so stored settings are
        // restored rather than defaults.
        IPCamera cam = profileForDevice(device, json);

        return cam;
    }

    /**
     * Copies a camera by serializing it and rebuilding it through the normal restore path. The
     * camera's make and model must be recognized by profileForDevice, because the rebuilt object
     * is used without a null check.
     */
    public static IPCamera duplicate(IPCamera cam) {
        // The serialized form must include "make" and "model" keys for profileForIPCamera to find
        // the matching profile.
        JSONObject json = cam.getJSON();
        // The copy is a new object built from the JSON, so later changes to it do not affect cam.
        IPCamera newCam = profileForIPCamera(json);
        // Without a fresh ID, the copy would carry whatever identifier the JSON held for the
        // original camera.
        newCam.generateNewID();

        return newCam;
    }

    /**
     * Builds a profile for a newly chosen make and model with no stored settings. It returns null
     * when the pair is unsupported.
     */
    public static IPCamera profileForMakeModel(String make, String model) {
        CameraDevice device = new CameraDevice(make, model);

        // A null json makes profileForDevice use each profile's no-argument constructor.
        return profileForDevice(device, null);
    }

    /**
     * Returns every make label, sorted for display. The list holds every Make constant, whether or
     * not any profile class lists models for it.
     */
    public static ArrayList<String> getMakes() {
        // The cast succeeds because toStringList always builds an ArrayList.
        ArrayList<String> makes = (ArrayList<String>) Make.toStringList(Make.class);
        // sort makes
        Collections.sort(makes, new Comparator<String>() {
            // The comparator orders labels case-insensitively so that mixed-case labels interleave
            // naturally.
            @Override
            public int compare(String s1, String s2) {
                // Comparison goes character by character after case folding. For example, "iBaby"
                // sorts before "Instar" since 'b' precedes 'n', "A-Link" comes before "ABS"
                // because '-' sorts below 'b', and "7Links" comes first because digits sort below
                // letters.
                return s1.compareToIgnoreCase(s2);
            }
        });

        // Each call returns a newly built list, so the caller may modify it freely.
        return makes;
    }

    /**
     * Appends to models the model name of each device whose make equals the given one. Existing
     * entries are kept, so the result accumulates over repeated calls.
     */
    private static void addModelsForMake(String make, ArrayList<CameraDevice> devices,
                                         ArrayList<String> models) {
        // Devices are visited in list order, so models are appended in the order the profile class
        // declares them.
        for (CameraDevice device: devices) {
            // String.equals is case-sensitive, so "d-link" would not match a device whose make is
            // "D-Link".
            if (device.getMake().equals(make)) {
                // No duplicate check is done, so a model listed by two profile classes is added
                // twice.
                models.add(device.getModel());
            }
        }
    }

    /**
     * Collects the models of one make from every profile list scanned below, then sorts them. An
     * unknown make yields an empty list.
     */
    public static ArrayList<String> getModelsForMake(String make) {
        ArrayList<String> models = new ArrayList<String>();

        // ABS
        addModelsForMake(make, ABS1.getSupportedDevices(), models);
        // Every list is scanned even after matches are found, because one make can be spread
        // across several profile classes.
        addModelsForMake(make, ABS2.getSupportedDevices(), models);

        // Acti
        addModelsForMake(make, ACTi.getSupportedDevices(), models);

        // AirLive
        addModelsForMake(make, Airlive.getSupportedDevices(), models);

        // Ajax
        addModelsForMake(make, Ajax.getSupportedDevices(), models);

        // Allnet
        addModelsForMake(make, Allnet.getSupportedDevices(), models);

        // Alpha Networks
        addModelsForMake(make, AlphaNetworks1.getSupportedDevices(), models);
        // The remaining Alpha Networks lists add to the same models list.
        addModelsForMake(make, AlphaNetworks2.getSupportedDevices(), models);
        addModelsForMake(make, AlphaNetworks4.getSupportedDevices(), models);
        addModelsForMake(make, AlphaNetworks5.getSupportedDevices(), models);
        // AlphaNetworks6 is the last Alpha Networks list scanned.
        addModelsForMake(make, AlphaNetworks6.getSupportedDevices(), models);

        // Apexis
        addModelsForMake(make, Apexis1.getSupportedDevices(), models);
        // Apexis2's models for this make join those from Apexis1.
        addModelsForMake(make, Apexis2.getSupportedDevices(), models);

        // Asante
        addModelsForMake(make, Asante.getSupportedDevices(), models);

        // Astak
        addModelsForMake(make, Astak.getSupportedDevices(), models);

        // Avigilon
        addModelsForMake(make, Avigilon1.getSupportedDevices(), models);

        // Aviosys
        addModelsForMake(make, Aviosys1.getSupportedDevices(), models);
        // Aviosys2's matching models are appended after Aviosys1's.
        addModelsForMake(make, Aviosys2.getSupportedDevices(), models);

        // AVTech
        addModelsForMake(make, AVTech1.getSupportedDevices(), models);

        // Axis
        addModelsForMake(make, Axis.getSupportedDevices(), models);

        // Basler
        addModelsForMake(make, Basler.getSupportedDevices(), models);

        // Bewan
        addModelsForMake(make, Bewan.getSupportedDevices(), models);

        // Blue Iris
        addModelsForMake(make, BlueIris3.getSupportedDevices(), models);

        // Bosch
        addModelsForMake(make, Bosch.getSupportedDevices(), models);

        // Brickcom
        addModelsForMake(make, Brickcom.getSupportedDevices(), models);

        // Canon
        addModelsForMake(make, Canon.getSupportedDevices(), models);

        // Cisco
        addModelsForMake(make, Cisco2.getSupportedDevices(), models);

        // Compro
        addModelsForMake(make, Compro.getSupportedDevices(), models);

        // Convision
        addModelsForMake(make, Convision.getSupportedDevices(), models);

        // Cowkey
        addModelsForMake(make, Cowkey1.getSupportedDevices(), models);

        // Dahua
        addModelsForMake(make, Dahua.getSupportedDevices(), models);

        // Dallmeier
        addModelsForMake(make, Dallmeier.getSupportedDevices(), models);

        // Dannovo
        addModelsForMake(make, Dannovo.getSupportedDevices(), models);

        // Dedicated Micros
        addModelsForMake(make, DedicatedMicros.getSupportedDevices(), models);

        // Dericam
        addModelsForMake(make, Dericam.getSupportedDevices(), models);
        // Dericam601's matching models are appended after the generic Dericam list's.
        addModelsForMake(make, Dericam601.getSupportedDevices(), models);

        // DLink
        addModelsForMake(make, DLink9xx.getSupportedDevices(), models);

        // Edimax
        addModelsForMake(make, Edimax.getSupportedDevices(), models);

        // Eneo
        addModelsForMake(make, Eneo.getSupportedDevices(), models);

        // Evocam
        addModelsForMake(make, Evocam.getSupportedDevices(), models);

        // FlexWatch
        addModelsForMake(make, FlexWatch1.getSupportedDevices(), models);
        // FlexWatch2's matching models are appended after FlexWatch1's.
        addModelsForMake(make, FlexWatch2.getSupportedDevices(), models);

        // Foscam
        addModelsForMake(make, Foscam890x.getSupportedDevices(), models);
        // The Foscam lists are scanned in a different order than in profileForDevice. That has no
        // effect here because the result is sorted at the end.
        addModelsForMake(make, Foscam891x.getSupportedDevices(), models);
        addModelsForMake(make, Foscam86xx.getSupportedDevices(), models);
        addModelsForMake(make, Foscam9821.getSupportedDevices(), models);

        // Grandstream
        addModelsForMake(make, Grandstream.getSupportedDevices(), models);

        // Hawking
        addModelsForMake(make, Hawking.getSupportedDevices(), models);

        // Hunt
        addModelsForMake(make, Hunt.getSupportedDevices(), models);

        // iCamView
        addModelsForMake(make, ICamView.getSupportedDevices(), models);
        // IMege is scanned alongside ICamView, as it is in profileForDevice.
        addModelsForMake(make, IMege.getSupportedDevices(), models);

        // Intellinet
        addModelsForMake(make, Intellinet1.getSupportedDevices(), models);
        // Intellinet2's matching models are appended after Intellinet1's.
        addModelsForMake(make, Intellinet2.getSupportedDevices(), models);

        // IPCC96xx
        addModelsForMake(make, IPCC96xx.getSupportedDevices(), models);

        // IPuxH264
        addModelsForMake(make, IPuxH264.getSupportedDevices(), models);

        // Ip Webcam Android
        addModelsForMake(make, IPWebcamAndroid.getSupportedDevices(), models);

        // IPXDDK
        addModelsForMake(make, IPXDDK.getSupportedDevices(), models);

        // IVC Relay
        addModelsForMake(make, IVCRelay.getSupportedDevices(), models);

        // JVC
        addModelsForMake(make, JVC1.getSupportedDevices(), models);
        // JVC2's matching models are appended after JVC1's.
        addModelsForMake(make, JVC2.getSupportedDevices(), models);

        // Lilin
        addModelsForMake(make, LilinCMX.getSupportedDevices(), models);
        // LilinHD's matching models are appended after LilinCMX's.
        addModelsForMake(make, LilinHD.getSupportedDevices(), models);

        // Linksys
        addModelsForMake(make, Linksys1.getSupportedDevices(), models);

        // LevelOne
        addModelsForMake(make, LevelOne5.getSupportedDevices(), models);
        // LevelOne6's matching models are appended after LevelOne5's.
        addModelsForMake(make, LevelOne6.getSupportedDevices(), models);

        // Lynstan
        addModelsForMake(make, Lynstan1.getSupportedDevices(), models);

        // MJPEG
        addModelsForMake(make, MJPEG.getSupportedDevices(), models);

        // Mobotix
        addModelsForMake(make, Mobotix.getSupportedDevices(), models);

        // Netcam Studio
        addModelsForMake(make, NetcamStudio.getSupportedDevices(), models);

        // Panasonic
        addModelsForMake(make, Panasonic1.getSupportedDevices(), models);
        // Panasonic_iPro1's matching models are appended after Panasonic1's.
        addModelsForMake(make, Panasonic_iPro1.getSupportedDevices(), models);

        // Planet
        addModelsForMake(make, Planet2.getSupportedDevices(), models);
        // Planet3's matching models are appended after Planet2's.
        addModelsForMake(make, Planet3.getSupportedDevices(), models);

        // Samsung
        addModelsForMake(make, Samsung1.getSupportedDevices(), models);
        // SamsungiPolis's matching models are appended after Samsung1's.
        addModelsForMake(make, SamsungiPolis.getSupportedDevices(), models);

        // Sony
        addModelsForMake(make, Sony4.getSupportedDevices(), models);

        // StarDot
        addModelsForMake(make, StarDotNetcam.getSupportedDevices(), models);

        // Vivotek
        addModelsForMake(make, VivotekJPEG.getSupportedDevices(), models);
        // VivotekMJPEG's matching models are appended after VivotekJPEG's.
        addModelsForMake(make, VivotekMJPEG.getSupportedDevices(), models);

        // Wanscam
        addModelsForMake(make, WanscamH.getSupportedDevices(), models);

        // Wansview
        addModelsForMake(make, WansviewB.getSupportedDevices(), models);
        // WansviewQ's matching models are appended after WansviewB's.
        addModelsForMake(make, WansviewQ.getSupportedDevices(), models);

        // WebcamXP
        addModelsForMake(make, WebcamXP.getSupportedDevices(), models);

        // YawCam
        addModelsForMake(make, Yawcam.getSupportedDevices(), models);

        // Y-Cam
        addModelsForMake(make, Ycam.getSupportedDevices(), models);

        // Zavio
        addModelsForMake(make, Zavio2.getSupportedDevices(), models);

        // sort models
        Collections.sort(models, new Comparator<String>() {
            // Collections.sort is stable, so models that differ only in case keep the order in
            // which they were collected.
            @Override
            public int compare(String s1, String s2) {
                // Case is ignored when sorting, so the order matches what getMakes uses for makes.
                return s1.compareToIgnoreCase(s2);
            }
        });

        // Duplicates collected from overlapping profile lists remain in the returned list, sorted
        // next to each other.
        return models;
    }
}
