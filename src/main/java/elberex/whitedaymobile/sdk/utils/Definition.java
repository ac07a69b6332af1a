/*
 * Shared constants for the SDK: separator strings, thread timing values, cloud-save key names,
 * marker byte arrays and nested enums. Enums that carry an integer keep it in a final field and
 * return it through GetValue. Request.Type.GetEnum maps an integer back to a constant.
 * Util.IsSuccess compares response codes against two StatusCode values. The Params and
 * Request.Info/Response enums carry no values, only their constant names and ordinals.
 */
package elberex.whitedaymobile.sdk.utils;

/**
 * Mobile SDK 의 전체의 공용 ( Common ) 값
 */
public class Definition
{
    public static final String HSSDKUnityBridge = "HSSDKUnityBridge";
    
    // 문자열 '구분자' 입니다.
    public static final String SEPARATOR = "|";
    // 문자열 '구분자'를 Android Java Split() 함수에 사용할때의 정규식 형태입니다.
    public static final String SEPARATOR_ANDROID = "\\|";

    public static final int THREAD_ALIVE_MAX = 4;
    public static final long THREAD_SEQUENCE = 150L;
    public static final long THREAD_SEQUENCE_DEAD = 300000L;

    // 테스트용도
    public static final long THREAD_SEQUENCE_DEAD_TEST = 5000L;

    // 이전 저장 키값 배열 입니다.
    public static final String[] OldCloudSaveKeys =
    {
        "AccountInfo",
        
        "CollectionFigure",
        "CollectionRank",
        "EndingCollectionData",
        "GhostCollectionData",
        
        "autosave",
        
        "gamedata0",
        "gamedata1",
        "gamedata2",
        "gamedata3",
        "gamedata4"
    };

    // 기본 SaveKey 값
    public static final String CloudSaveKey_Default = "save_state";
    /**
     * Second cloud-save key name, declared next to the default key; the array above is kept
     * separately from these two.
     */
    public static final String CloudSaveKey_WdmSaveData = "wdmsavedata";

    /**
     * final fixes only the array reference, not its elements. Writing into this or the two arrays
     * below would change them for every reader, so callers must treat them as read-only.
     */
    public static final byte[] CloudDefaultSaveData = new byte[] { 0, 0, 0, 0 };
    /**
     * START and FINISH are one byte each and differ only in that byte (0 versus 1), so byte 0 is
     * enough to tell them apart.
     */
    public static final byte[] CLOUD_SAVE_START = new byte[] { 0 };
    public static final byte[] CLOUD_SAVE_FINISH = new byte[] { 1 };
    public static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 2;

    // 앱 플랫폼 구분용 값
    public enum AppPlatform {
        /**
         * Values need not be unique: TapTapLorrelio and TapTapElberex both carry 3, so GetValue
         * alone cannot tell those two apart.
         */
        TStore(0),
        GoogleLorrelio(1),
        GoogleElberex(21),
        TapTapLorrelio(3),
        TapTapElberex(3),
        GooglePlayPass(4),
        GoogleCrunchyroll(5),
        /**
         * Declaration order is not code order. AppleLorrelio has ordinal 7 but GetValue 2, so any
         * code that stores or exchanges a platform must use GetValue rather than ordinal().
         */
        AppleLorrelio(2),
        AppleCrunchyroll(6),
        DefaultAndroid(1001),
        DefaultIOS(1002);

        private final int _appPlatform;
        private AppPlatform(int nValue) { this._appPlatform = nValue; }
        public int GetValue() { return this._appPlatform; }
    }

    public static class Params
    {
        /**
         * Has no constants, so Init.values() returns an empty array.
         */
        public static enum Init
        {
            
        }
        
        public static enum License
        {
            Iat,
            AppSpecificUserId,
            PackageName
        }

        /**
         * 안드로이드 권한 요청
         */
        public static enum Permissions
        {
            IsGranted,
            IsDenied
        }
        
        public static enum GameCenter
        {
            KeyID,
            ValueData
        }

        public static enum Cloud
        {
            SaveTimeSeconds,
            JsonData,
        }
    }
    
    public static class Request
    {
        public enum Info
        {
            RecObject,
            Request,
            Receive,
            Params,
            Result,
        }
        
        public enum Response
        {
            StatusCode,
            ErrorMessage,
        }
        
        /**
         * Both Success (0) and Ok (200) are treated as success by Util.IsSuccess. Unlike Type,
         * this enum has no lookup from an integer back to a constant.
         */
        public enum StatusCode
        {
            None( 100 ),
            Success( 0 ),
            Ok( 200 ),
            Cancel( 499 ),
            Failed( 500 ),
            Retry( 503 ),
            InvalidParameter( 400 ),
            TimeOut( 504 ),
            UnknownRequestType( 415 ),
            
            PartialData( 206 ),
            InProgress( 102 ),
            Complete( 201 ),
            DataConflict( 409 ),
            ;
            
            private final int _status;
            
            private StatusCode( int nValue )
            {
                this._status = nValue;
            }
            
            public int GetValue()
            {
                return this._status;
            }

            /**
             * Returns the code in decimal, for example Cancel gives "499".
             */
            public String GetValueToString()
            {
                return String.valueOf( this._status );
            }
        }
        
        public enum Type
        {
            NONE( 0 ),

            CloudCheck( 101 ),
            CloudSave( 102 ),
            CloudLoad( 103 ),
            CloudDelete( 104 ),

            Test( 901 ),

            ;
            
            private final int _value;

            private Type( int nValue ) { this._value = nValue; }
                
            public int GetValue() { return this._value; }

            /**
             * Scans values() in declaration order and returns the first constant whose code
             * matches. For example, 103 gives CloudLoad.
             */
            public static Type GetEnum( int nValue )
            {                
                for ( Type index : Type.values() )
                {
                    if ( index.GetValue() == nValue )
                    {
                        return index;
                    }
                }

                // Unknown codes such as 105 fall back to NONE rather than null or an exception.
                // Callers therefore cannot tell an explicit 0 from an unrecognised code.
                return Type.NONE;
            }
        }
    }
}
