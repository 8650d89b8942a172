/*
 * Holds the socket protocol's shared vocabulary: request names, XML tag and element names, numeric
 * request IDs, camera-control kinds and the 10-byte packet header that frames each message.
 * writeRequest sends a message by prefixing its bytes with a header from createPacketHeader. That
 * header stores the byte count in 3 bytes produced by intToByteArray. On the receiving side,
 * parsePktHeader takes the first 10 bytes, checks the start characters and returns the payload
 * length, or -1 when they don't match. Every member is static, so all callers share the same
 * values and no instance is needed.
 */
package com.sv.sms0302;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Element;

public class SvSMSSocketManagerCommon
{
	/**
	 * Ordinals follow declaration order, from 0 for eVSCCameraControlPTZSupport to 30 for
	 * eVSCCameraControlAutoZoom. Inserting, removing or reordering a constant shifts the ordinal
	 * of every constant after it.
	 */
	public enum eVSCCameraControl
	{
		eVSCCameraControlPTZSupport,
		eVSCCameraControlImageProperties,
		eVSCCameraControlMoveL,
		eVSCCameraControlMoveR,
		eVSCCameraControlMoveU,
		eVSCCameraControlMoveD,
		eVSCCameraControlMoveHome,
		eVSCCameraControlMoveLU,
		eVSCCameraControlMoveLD,
		eVSCCameraControlMoveRU,
		eVSCCameraControlMoveRD,
		eVSCCameraControlZoomIn,
		eVSCCameraControlZoomOut,
		eVSCCameraControlFocusNear,
		eVSCCameraControlFocusFar,
		eVSCCameraControlIrisOpen,
		eVSCCameraControlIrisClose,
		eVSCCameraControlAdjustBrightness,
		eVSCCameraControlAdjustContrast,
		eVSCCameraControlAdjustSaturation,
		eVSCCameraControlAdjustSharpness,
		eVSCCameraControlAdjustColor,
		eVSCCameraControlAdjustHue,
		eVSCCameraControlPresetsAndTours,
		eVSCCameraControlPTZAutoScan,
		eVSCCameraControlPTZRotate180,
		eVSCCameraControlPTZStop,
		eVSCCameraControlPTZSpeedConfigurable,
		eVSCCameraControlZoomInSingleStep,
		eVSCCameraControlZoomOutSingleStep,
		eVSCCameraControlAutoZoom
	};	

	/**
	 * These fields are public static but not final, so any code can reassign them at runtime and
	 * every reader then sees the new value. Because none is a compile-time constant, other classes
	 * read the current value rather than an inlined copy.
	 */
	public static String SV_SMS_SMARTPHONE_CLIENT_PREVILEGE = "Smartphone Client";
	public static String SV_SMS_COMMUNICATION_BASE_XML_STR_REQUEST = "svRequest";
	public static String SV_SMS_COMMUNICATION_BASE_XML_STR_RESPONSE = "svResponse";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_AUTHORIZED_V_CHANNEL_LIST2 = "getAuthorizedChannelsIDList";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_SERVER_LOCAL_TIME = "getserverlocaltimestamp";
	public static boolean SV_SMS_SHOW_POWERED_BY = false;

	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_PLAYBACK_TIME = "getplaybacktime";

	public static String SV_SMS_VERSION_COMPARE_STRING = "MobileClient-03-02-00";

	public static String SV_SMS_COMMUNICATION_XML_REQUEST_VALIDATE_USER = "validateuser";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_CLIENT_USER_LOG_OUT = "logOutClientUser";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_SITE_DISPLAY_NAME_FROM_SERVER = "svGetSiteDisplayNameFromServer";
	
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_SERVER_SOFTWARE_VERSION = "getServerVersion";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_MAP_IMAGE = "getMapImage";//map
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_MAP_DETAILS = "getMapDetails";//map
	public static String SV_SMS_COMMUNICATION_XML_CAMERA_PTZ_COMMAND = "PTZCommand";
	public static String SV_SMS_COMMUNICATION_XML_CAMERA_PTZ_COMMAND_2 = "PTZCommand2";
	public static String SV_SMS_COMMUNICATION_XML_GET_CAMERA_PTZ_STATUS = "getCameraPTZStatus";	
	public static String SV_SMS_COMMUNICATION_XML_GET_CAMERA_GROUPS = "getCameraGroups";
	public static String SV_SMS_COMMUNICATION_XML_GET_ALARM_IMAGE = "getAlarmImage";
	public static String SV_SMS_COMMUNICATION_XML_GET_MOBILE_CLIENT_COMMUNICATION_VERSION = "getMobileClientCommunicationVersion";
	public static String SV_SMS_COMMUNICATION_XML_PING_TO_SERVER = "pingServer";	

	/**
	 * These four characters open every header. createPacketHeader writes them and parsePktHeader
	 * requires them, so changing them breaks any peer that still uses the old ones.
	 */
	public static String SV_SMS_COMMUNICATION_BYTES_START_CHARS = "SVCS";
	/**
	 * The loops in createPacketHeader and parsePktHeader index the start string up to this count,
	 * so the string must be at least this long or those loops throw.
	 */
	public static int SV_SMS_COMMUNICATION_BYTES_START_LENGTH = 4;	
	public static int SV_SMS_COMMUNICATION_NUMBER_PORT_START1 = 5500;
	/**
	 * Equals start length plus reserved bytes plus length bytes: 4 + 3 + 3 = 10. The field bytes
	 * are placed at fixed offsets, so changing any of the three counts without this one misaligns
	 * the header.
	 */
	public static int SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH = 10;	
	/**
	 * Used both as the number of request characters copied into the header and as the width of the
	 * length field. With 3 bytes, the largest length the header can carry is 16,777,215.
	 */
	public static int SV_SMS_COMMUNICATION_REQUEST_BYTE_LENGTH = 3;
	public static int SV_SMS_COMMUNICATION_RESERVED_BYTE_LENGTH = 3;

	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_DATA = "svRequestData";
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONSE_DATA = "svResponseData";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_ID = "svRequestID";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_PARAM = "svRequestParam";	
	public static String SV_SMS_COMMUNICATION_XML_TAG_USER_NAME = "UserName";
	public static String SV_SMS_COMMUNICATION_XML_TAG_PASSWORD = "Password";
	
public static String	SV_SMS_COMMUNICATION_XML_TAG_CHANNEL_ID = "svChannelID";
public static String	SV_SMS_COMMUNICATION_XML_TAG_NEW_PASSWORD = "NewPassword";

public static String SV_SMS_COMMUNICATION_XML_TAG_USER_NAME_UPDATED = "UpdatedUserName"; 
public static String SV_SMS_COMMUNICATION_XML_TAG_PRIVILIGE_NAME ="Privilege";

public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_TIME_STAMP ="svAlarmTimestamp"; 
public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_NAME ="svAlarmName";
public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_VIDEO_CHANNEL_ID ="svAlarmVideoChannelID"; 
public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_CHANNEL_ID ="svAlarmChannelID";
public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_SEC_VCH_1 ="svAlarmSecondaryVideoChannel1"; 
public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_SEC_VCH_2 ="svAlarmSecondaryVideoChannel2"; 
public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_SEC_VCH_3 ="svAlarmSecondaryVideoChannel3";
public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_OTHER_INFO_2 ="svAlarmOtherInformation2";   
public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_OTHER_INFO ="svAlarmOtherInformation";


public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_USER_ADDED = "UserAdded";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_USER_REMOVED = "UserRemoved";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_PRIVILEGE_REMOVED = "PrivilegeRemoved";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_PRIVILEGE_ADDED = "PrivilegeAdded";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_CHANNEL_ADDITION = "ChannelAdded";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_CHANNEL_REMOVED = "ChannelRemoved";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_SYSTEM_SETTINGS_IMPORTED= "NewSystemSettingsImported";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_SETTINGS_ALARM_CHANGED = "AlarmSettingsChanged";

public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_RESPONSE_TAG = "svNotificationID";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_SEQUENCE_NEW = "SequenceAdded";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_SEQUENCE_REMOVE = "SequenceRemoved";	
public static String SV_SMS_COMMUNICATION_XML_TAG_VIDEO_PROPERTY_CHANGES_ID="svVideoPropertyChanges";
public static String SV_SMS_COMMUNICATION_XML_TAG_VIDEO_PROPERTY_CHANGES_DETAILS="svVideoPropertyChangesDetails";	
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_VIDEO_STREAM_PROPERTIES = "VideoStreamProperties";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_MAP_DEVICE_MANIPULATION = "DeviceManipulationOnMap";	
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_MAP_IMAGE_CHANGED = "MapImageChanged";
public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_ALARM_ACK = "AlarmAck";

	/**
	 * The integer IDs here and below take the distinct values 1 to 10 and 54. Each sits beside the
	 * request name it goes with.
	 */
	public static int SV_SMS_COMMUNICATION_XML_REQUEST_ALARM_NOTIFICATIONS_ID = 1;	
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_ALARM_NOTIFICATIONS = "setalarmnotifications";
	
	
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_ALARM_NOTIFICATIONS3 = "setalarmnotifications3";
	/**
	 * This is the only request ID written in hex; it equals 54 in decimal.
	 */
	public static int SV_SMS_COMMUNICATION_XML_REQUEST_ALARM_NOTIFICATIONS3_ID = 0x36;	

	public static int SV_SMS_COMMUNICATION_XML_REQUEST_OPEN_ARCHIVE_CHANNEL_ID = 3;
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_OPEN_ARCHIVE_CHANNEL = "openarchiveChannel";
	
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_LIVE_SETTINGS_NOTIFICATION = "getlivenotifications";
	public static int SV_SMS_COMMUNICATION_XML_REQUEST_LIVE_SETTINGS_NOTIFICATIONS_ID = 5;
	
	public static int SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_ID = 2;
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL = "getlivevideochannel";

	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_2 = "getlivevideochannel2";
	public static int SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_ID_2 = 8;
	public static int SV_SMS_COMMUNICATION_XML_REQUEST_CONNECT_ARCHIVE_CHANNEL_ID = 4;
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_CONNECT_ARCHIVE_CHANNEL = "connectarchivechannel";

public static int SV_SMS_COMMUNICATION_XML_REQUEST_DISCONNECT_ARCHIVE_CHANNEL_ID = 6;
public static String SV_SMS_COMMUNICATION_XML_REQUEST_DISCONNECT_ARCHIVE_CHANNEL = "disconnectarchivechannel";
public static String SV_SMS_COMMUNICATION_XML_REQUEST_ARCHIVE_PLAY = "playArchiveStream";
public static String SV_SMS_COMMUNICATION_XML_REQUEST_ARCHIVE_PAUSE = "pauseArchiveStream";	
public static String SV_SMS_COMMUNICATION_XML_REQUEST_SET_ARCHIVE_STREAM_TYPE_AND_SPEED = "setArchiveStreamTypeAndSpeed";
public static String SV_SMS_COMMUNICATION_XML_REQUEST_SET_ARCHIVE_STREAM_OPTIMIZE = "setArchiveStreamOptimize";
public static int SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_LOW_RES_ID = 9;
public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_LOW_RES = "getLowResolutionLiveVideo";

public static int SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_MED_RES_ID = 10;
public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_MED_RES = "getMediumResolutionLiveVideo";

public static int SVS_SMS_COMMUNICATION_XML_MAX_ALARM_EVENTS = 1000;     
	
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_VC_PARAMS = "svChannelParams";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_VC_PARAMS_NAME = "svChannelParamName";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_VC_PARAMS_TYPE = "svChannelParamType";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_VC_PARAMS_VALUE = "svChannelParamValue";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_V_CHANNEL_LIST2 ="getVideoChannelListAll2";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_V_CHANNEL_DETAILS = "getVideoChannelDetails";
	
	
	public static int SV_SMS_COMMUNICATION_XML_BUFFER_LEN = 512;        	
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_PRIVILEGE_STATUS_BY_PRRIVILEGE_ID="svGetPrivilegeStatusByPrivilegeID";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_VIDEO_CHANNEL_GET_RECORDING_SETTINGS = "getRecordingSettings";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_VIDEO_CHANNEL_SET_RECORDING_SETTINGS= "setRecordingSettings";
	public static int SV_SMS_COMMUNICATION_XML_REQUEST_GET_SERVER_LOCAL_TIME_ID = 7;	
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_DESCRIPTION = "svDescription";
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_SITE_NAME = "svSiteName";
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_RETURN_CODE = "svReturnCode";
	
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_VIDEO_CHANNEL_GET_REC_RES = "getRecordingResolution";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_VIDEO_CHANNEL_ADD 			= "addVideoChannel";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_VIDEO_CHANNEL_REMOVE    = "removeVideoChannel";

	public static String SV_SMS_COMMUNICATION_XML_REQUEST_SEQUENCE_ADD                = "addSequence";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_SEQUENCE_REMOVE			= "removeSequence";
	public static String SV_SMS_COMMUNICATION_XML_TAG_SEQUENSE_ID = "svSequenceID";
	
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_SEARCH_EVENTS = "searchalarms";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_ALARM_ACK = "alarmack";         
	
	public static String SV_SMS_COMMUNICATION_XML_TAG_SEARCH_ALARM_TYPE = "svAlarmType";
	public static String SV_SMS_COMMUNICATION_XML_TAG_SEARCH_ALARM_TIME_START = "svStartTimestamp";
	public static String SV_SMS_COMMUNICATION_XML_TAG_SEARCH_ALARM_TIME_END = "svEndTimestamp";
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONSE_ID = "svResponseID";

	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_NO_OF_SUPPORTED_CAMERAS = "svNumberOfSupportedCameras";
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUPS = "CameraGroups";
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUP = "CameraGroup";
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUP_NAME = "CameraGroupName" ;
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUP_DESC = "CameraGroupDescription";
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUP_VIDEO_CHANNELS = "CameraGroupVideoChannels";
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUP_VIDEO_CHANNEL_ID = "CameraGroupVideoChannelID";
	public static String SV_SMS_COMPANY_NAME = "";
	public static String SV_SMS_COMPANY_WEBSITE = "";
	
public static String SV_SMS_XML_NODE_VC = "VideoChannels";
public static String SV_SMS_XML_NODE_VC_NODE = "VideoChannel";	
public static String SV_SMS_XML_NODE_VC_NODE_CHANID = "ChannelID";	
public static String SV_SMS_XML_NODE_VC_NODE_CHANNAME = "UniqueChannelName"; 
public static String SV_SMS_XML_NODE_VC_NODE_CHDESC = "ChannelDescription";
public static String SV_SMS_XML_NODE_VC_NODE_CHTYPE = "ChannelType";
public static String SV_SMS_XML_NODE_VC_NODE_WIDTH = "Width"; 
public static String SV_SMS_XML_NODE_VC_NODE_HEIGHT = "Height";
public static String  SV_SMS_XML_NODE_VC_NODE_WIDTH_REC = "RecWidth"; 
public static String SV_SMS_XML_NODE_VC_NODE_HEIGHT_REC = "RecHeight";
public static String SV_SMS_XML_NODE_VC_NODE_EM_DATA = "EmbedData"; 
public static String  SV_SMS_XML_NODE_VC_NODE_EM_BW_USAGE_DATA = "EmbedBWUsageData"; 
public static String SV_SMS_XML_NODE_VC_NODE_REC_DV = "RecordingDrive"; 
public static String SV_SMS_XML_NODE_VC_NODE_MOTION_DETECTION = "MotionDetection"; 
public static String SV_SMS_XML_NODE_VC_NODE_YFLIP = "YFlip"; 
public static String SV_SMS_XML_NODE_VC_NODE_STREAM_FORMAT = "StreamFormat";

public static String SV_SMS_XML_NODE_VC_NODE_DEVICE_ALATMS = "DeviceAlarms"; 
public static String SV_SMS_XML_NODE_VC_NODE_VIDEO_ANALYTICS = "VideoAnalytics";
public static String SV_SMS_XML_NODE_VC_NODE_CAMERA_PTZ = "CameraPTZ";
	
	
	/**
	 * This field has no initializer, so it starts at 0. The four values below are computed from it
	 * once, during class initialization, giving 0, 2, 17 and 1. Assigning a new start ID
	 * afterwards does not change them.
	 */
	public static int SV_SMS_FUN_TYPES_START_ID;
	public static int SV_SMS_FN_TEXT_PLAYBACK_VIEW  = ((SV_SMS_FUN_TYPES_START_ID)+( 0));
	public static int SV_SMS_FN_TEXT_ALARM_VIEW    =((SV_SMS_FUN_TYPES_START_ID)+( 2));
	public static int SV_SMS_FN_TEXT_CAMERA_PTZ    =((SV_SMS_FUN_TYPES_START_ID)+( 17));
	public static int SV_SMS_FN_TEXT_ALARM_SEARCH   =((SV_SMS_FUN_TYPES_START_ID)+( 1));
	
	public static int SV_SMS_MAX_SITE_CONNECTIONS = 10;
	
	
	// writes one request: its packet header, which holds the request's length in bytes, then the request
	public static void writeRequest(OutputStream out, String request) throws IOException
	{
		// getBytes uses the platform default charset, so non-ASCII text can yield more bytes than
		// characters. The header therefore counts bytes, not characters, so the reader takes
		// exactly the payload.
		byte[] requestBytes = request.getBytes();
		// Passing null leaves header bytes 4 to 6 at zero. Nothing is flushed here, so a buffered
		// stream sends the bytes only when the caller flushes it.
		out.write(createPacketHeader(null, requestBytes.length));
		out.write(requestBytes);
	}
	
	// Header layout: start chars, request bytes, 3-byte length
	public static byte[] createPacketHeader(char[] requestChars, int dataLength)
	{
		// Java zero-fills the new array, so any byte not written below stays 0.
		byte [] packetData = new byte[SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];
		int headerPos = 0; 
		try 
		{
			// CharArrayWriter.write(String) is declared to throw IOException, which is why this
			// block sits inside a try.
			CharArrayWriter writer = new CharArrayWriter();
			char[] startcharArray = null;
			int i =0;
			writer.write(SV_SMS_COMMUNICATION_BYTES_START_CHARS); 
			startcharArray = writer.toCharArray();

			
			// Casting each char to byte keeps only its low 8 bits, which preserves ASCII start
			// characters unchanged.
			for(i=0;i<SV_SMS_COMMUNICATION_BYTES_START_LENGTH; i++)
				packetData[i] = (byte)startcharArray[i];
			
			headerPos = i;
			// headerPos is now 4, so bytes 4 to 6 are zeroed here. The request characters, when
			// given, overwrite these same three bytes.
			for(i=0;i<SV_SMS_COMMUNICATION_RESERVED_BYTE_LENGTH; i++)
				packetData[headerPos+i] = 0;
			
			// A non-null array must hold at least 3 chars, or the copy throws
			// ArrayIndexOutOfBoundsException. Only the low 8 bits of each char are kept.
			if(null!=requestChars)
			{
				for(i=0;i<SV_SMS_COMMUNICATION_REQUEST_BYTE_LENGTH; i++)
					packetData[headerPos+i] = (byte)requestChars[i];
			}
			
			// Moves past the shared reserved/request slot, leaving headerPos at 7, where the
			// length field starts.
			headerPos +=SV_SMS_COMMUNICATION_RESERVED_BYTE_LENGTH;
			// Only the low 24 bits of dataLength survive. For example, 300 becomes 0x00, 0x01,
			// 0x2C, while 16,777,216 becomes three zero bytes.
			byte [] lenData = intToByteArray(dataLength);

			// The length bytes fill positions 7 to 9, most significant first. That is the order
			// parsePktHeader reads them in.
			for(i=0;i<SV_SMS_COMMUNICATION_REQUEST_BYTE_LENGTH; i++)
				packetData[headerPos+i] = lenData[i];
		}
		catch (IOException svException) 
		{
		}
		
		
		// If the writer throws, the exception is ignored and the array is returned as filled so
		// far.
		return packetData;
	}
	
	
	/**
	 * Returns the payload length from a 10-byte header, or -1 when the first four bytes are not
	 * the start characters. The header must hold at least 10 bytes, or the reads below throw.
	 * Bytes 4 to 6 are never examined, so request characters placed there do not affect the
	 * result.
	 */
	public static int parsePktHeader(byte[] header)
	{
		CharArrayWriter writer = new CharArrayWriter();
		char[] startcharArray = null;
		int i =0;
		int pktLength = 0;
		int j = 0;
		
		try 
		{
			// The try/catch exists only because CharArrayWriter.write(String) declares
			// IOException. If it does fail, the trace is printed and the comparison runs against
			// whatever was written.
			writer.write(SV_SMS_COMMUNICATION_BYTES_START_CHARS);
			
		} 
		catch (IOException svException) 
		{
			svException.printStackTrace();
		}
		

		startcharArray = writer.toCharArray();

		for(i=0;i<SV_SMS_COMMUNICATION_BYTES_START_LENGTH; i++)
		{
			// The first mismatch returns -1 straight away, before any length bytes are read.
			if((char)header[i] != startcharArray[i])
				return -1;						
		}
		
		// Skips the 4 start bytes and the 3 reserved bytes, so j is 7, the first length byte.
		j +=SV_SMS_COMMUNICATION_BYTES_START_LENGTH + SV_SMS_COMMUNICATION_RESERVED_BYTE_LENGTH;

		// Masking with 0xff stops sign extension, so a byte such as 0x80 counts as 128, not -128.
		// For example, bytes 0x00, 0x01, 0x2C give (0 << 16) + (1 << 8) + 44 = 300.
		pktLength = ((header[j+0] & 0xff) << 16) +
		((header[j+1] & 0xff) << 8) +
		((header[j+2] & 0xff));
		
		// The result is always between 0 and 16,777,215, so a valid header never returns -1. Only
		// a start-character mismatch produces -1.
		return pktLength;
	}
	
	/**
	 * Returns a new 3-byte array each call, most significant byte first, holding the low 24 bits
	 * of value.
	 */
	public static final byte[] intToByteArray(int value) 
	{
		 // The unsigned shifts move bits 16 to 23 and 8 to 15 into the low byte before each cast,
		 // and the cast drops the rest. Negative inputs keep only their low 24 bits, so -1 becomes
		 // 0xFF, 0xFF, 0xFF, which reads back as 16,777,215.
		 byte[] packetData = new byte[] 
		 {
				(byte) (value >>> 16),(byte) (value >>> 8),
				(byte) value
		 };
		 return packetData;
		 
	}
	
	/**
	 * Reads three bytes with bytes[0] as the least significant. For example, {0x2C, 0x01, 0x00}
	 * gives 300. Bytes past index 2 are ignored, and fewer than three bytes throw.
	 */
	public static final int byteArrayToInt(byte[] bytes)
	{
		return ((bytes[2] & 0xff) << 16) + ((bytes[1] & 0xff) << 8)+(bytes[0] & 0xff);
	}

	public static String getCharacterDataFromElement(Element e) 
	{
		// getTextContent joins the text of the element and all of its descendants. For an element
		// whose only child is text, this is just that text.
		return e.getTextContent();
	}
	
	
	/**
	 * These are element names read from the branding-info response, which is requested with
	 * SV_SMS_COMMUNICATION_XML_GET_OEM_BRANDING_INFO below.
	 */
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_ROOT = "svOEMBrandingInfoResponse";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_PRODUCT_NAME = "svOEMBrandingInfoProductName";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_COMPANY_NAME = "svOEMBrandingInfoCompanyName";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_WEBSITE = "svOEMBrandingInfoWebSite";	
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_TECHSUPPORT_EMAIL_ADDR = "svOEMBrandingInfoTechSupportEmailAddr";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_LICENSE_EMAIL_ADDR = "svOEMBrandingInfoLicenseEmailAddr";	
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_CONTACT_NUM = "svOEMBrandingInfoContactNumber";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_UI_CUSTIMIZATION_TYPE = "svOEMBrandingInfoUICustomizationType";	
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_DO_NOT_SHOW_POWERED_BY = "svOEMBrandingInfoDoNotShowPoweredBy";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_USE_V5_LICENSE_LIB = "svOEMBrandingInfoUseV5LicenseLib";
	
	public static String SV_SMS_COMMUNICATION_XML_GET_OEM_BRANDING_INFO = "getOEMBrandingInfo";
}
