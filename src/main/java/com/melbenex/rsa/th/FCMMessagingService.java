/*
 * Receives Firebase Cloud Messaging callbacks: a new token is stored and registered with a web
 * service, and incoming messages become system notifications that open MainActivity. onNewToken
 * keeps the token in a field and starts SaveRegistrationIdAsync on the main looper, which saves
 * it, calls WSConnector.RegisterMobile and stores the device id from the parsed reply.
 * onMessageReceived reads the service type and body, drops repeated push campaign messages by
 * comparing with the last time and text saved in preferences, and hands the rest to
 * createNotification.
 */
package com.melbenex.rsa.th;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.WSConnector;
import com.melbenex.rsa.th.utilities.XMLResourceManager;
import com.melbenex.rsa.th.vo.RegisterMobileResponseVO;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rsa.th.mynotification.mynotification.NotificationCreator;

public class FCMMessagingService extends FirebaseMessagingService {

    private String TAG = FCMMessagingService.class.getSimpleName();
    private final String  KEY_MESSAGE                  = "gcm.notification.body";
    private final String KEY_SERVICE_TYPE_PUSH_CAMPAIGN = "PushCampaign";
    private final String KEY_MESSAGE_BODY 				= "messageBody";
    private final String KEY_SERVICE_TYPE 				= "serviceType";
    private String strRegId;
    /**
     * Intent extra under which MainActivity receives the campaign index parsed from the message
     * body.
     */
    public static final String EXTRA_KEY_PUSH_CAMPAIGN_INDEX = "extra_key_push_campaign_index";
    /**
     * Broadcast action sent after a non-campaign message has been turned into a notification.
     */
    public static final String BROADCAST_PUSH_MESSAGE_ACTION = "BROADCAST_PUSH_MESSAGE_ACTION";

    public FCMMessagingService() {
    }

    AsyncTask<Context, Void, Void> saveRegistrationIdTask ;
    @Override
    public void onNewToken(String regId) {
        Log.d(TAG, regId);
        strRegId = regId;
        if(strRegId!=null){
            // AsyncTask instances are meant to be created and executed on the main thread, so the
            // task is posted there from the messaging callback.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    saveRegistrationIdTask = new SaveRegistrationIdAsync();
                    saveRegistrationIdTask.execute(FCMMessagingService.this);
                }
            });

        }
    }
    private class SaveRegistrationIdAsync extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];
            // The token is read from the shared field when the task runs, and saved before the try
            // so it is stored even if registration fails.
            SharedPreferencesUtil.saveRegistrationId(context, strRegId);
            try{
                String guid = SharedPreferencesUtil.getGuid(context);
                String regId = SharedPreferencesUtil.getRegistrationId(context);
                SharedPreferencesUtil.savePushStatus(context, HelperUtil.IsNotNullOrEmpty(regId));
                if(!HelperUtil.IsNotNullOrEmpty(guid))
                    guid="";
                String response = WSConnector.RegisterMobile(guid, regId, "FRD_THA_FIREBASE",HelperUtil.IsNotNullOrEmpty(regId));
                RegisterMobileResponseVO responseVO = XMLResourceManager.ParseRegisterMobileResponse(response);
                if(responseVO!=null)
                    SharedPreferencesUtil.saveGUID(context, responseVO.getNewDeviceId());
            }catch(Exception e){
                // Any failure in the lookup, the web call or the parse is only logged; nothing
                // retries.
                Log.e(TAG,"Fail to register with Gateway");
            }

            return null;
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());

        if (message == null) {
            return;
        }

        // The visible text comes from the notification payload, while serviceType and messageBody
        // come from the data map.
        String messageBody = message.getNotification() != null ? message.getNotification().getBody() : null;
        String serviceType = message.getData().get(KEY_SERVICE_TYPE);
        String strMessageBody = message.getData().get(KEY_MESSAGE_BODY);
        int indexCampaign = 0;
        try{
            if(serviceType!=null)
            {
                if(serviceType.equals(KEY_SERVICE_TYPE_PUSH_CAMPAIGN))
                {
                    // Campaign messages carry their index inside the data messageBody; the shown
                    // text falls back to a fixed default when no notification body came.
                    indexCampaign = getCampaignIndexFromMessageBody(strMessageBody);
                    if(messageBody==null)
                        messageBody = "You have got new message from RSA-TH";
                    // The cast keeps the low 32 bits of the millisecond clock; this value is also
                    // the notification id and PendingIntent request code, so separate campaigns
                    // get separate notifications.
                    int pushTime = (int)System.currentTimeMillis();
                    int savedPushTime = SharedPreferencesUtil.getPushCampaignTime(this);
                    String savedCampaignMessage = SharedPreferencesUtil.getPushCampaignMessage(this);
                    // Skip the same campaign message arriving again within 2 seconds
                    if(pushTime - savedPushTime > 2000 || !messageBody.equals(savedCampaignMessage)){
                        // Example: saved time 1000 and the same text arriving at 2500 gives a gap
                        // of 1500, so it is skipped; at 3100 it is shown, and a different text is
                        // always shown.
                        saveCurrentPushCampaign(this, pushTime, messageBody);
                        createNotification(this, pushTime, messageBody, indexCampaign);
                    }
                    // Returning here means campaign messages never send the broadcast below.
                    return;
                }
                if(messageBody==null)
                    messageBody = "You have got new message from RSA-TH";
                // Other service types, and messages without one, use id 0 and request code 0;
                // without a service type the body may stay null.
                createNotification(this, 0, messageBody, indexCampaign);
            }
            else{
                createNotification(this, 0, messageBody, indexCampaign);
            }

            Intent intent = new Intent(BROADCAST_PUSH_MESSAGE_ACTION);
            this.sendBroadcast(intent);

        }catch(NullPointerException e){
            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        Log.d(TAG, "Message Notification Body: " + strMessageBody);
    }

    private static int getCampaignIndexFromMessageBody(String messageBody){
        int indexCampaign = 0;

        try{
            String keyDescription = "description=";
            // The body is split on '|' and the first piece containing description= supplies the
            // index, read after its last occurrence; for example id=7|description=12 yields 12.
            String strArray[] =  messageBody.split("\\|");
            for(String str : strArray){
                if(str.contains(keyDescription))
                {
                    int index = str.lastIndexOf(keyDescription);
                    String strCamD = str.substring(index+keyDescription.length(), str.length());
                    indexCampaign = Integer.parseInt(strCamD);
                    break;
                }
            }
        }
        catch(NumberFormatException e){

        }
        catch(Exception e){

        }

        // A null body, a non-integer value or no description= piece all leave the result at 0.
        return indexCampaign;
    }

    public void createNotification(Context context, int pushTime, String msg, int indexCampaign) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // From Android 8.0 the notification is built by NotificationCreator under the channel
            // id given here, with the campaign index passed along with its extra key.
            NotificationCreator.createNotification(notificationIntent, context, getResources().getString(R.string.app_name), msg, "channelID", R.drawable.ic_launcher, pushTime, indexCampaign,EXTRA_KEY_PUSH_CAMPAIGN_INDEX);
        }
        else {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.putExtra("from_notify", true);
            notificationIntent.putExtra(EXTRA_KEY_PUSH_CAMPAIGN_INDEX, indexCampaign);
            // SINGLE_TOP reuses a MainActivity already at the top, which then gets the extras
            // through onNewIntent rather than a new launch.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT with pushTime as request code keeps one PendingIntent per push
            // time and refreshes its extras when the same code is reused, as with code 0.
            PendingIntent intent = PendingIntent.getActivity(context, pushTime,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Resources res = context.getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);


            builder.setContentIntent(intent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(res,
                                    R.drawable.ic_launcher)).setTicker(msg)

                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(msg)
                    .setDefaults(
                            Notification.DEFAULT_SOUND
                                    | Notification.DEFAULT_VIBRATE);

            Notification notification = builder.build();
            // Using pushTime as id makes an equal id, such as 0, replace the notification already
            // shown under it.
            nm.notify(pushTime, notification);

        }

    }

    /**
     * Stores the text and time that onMessageReceived compares against to drop repeated campaign
     * messages.
     */
    public void saveCurrentPushCampaign(Context context, int pushTime, String pushMsg){
        SharedPreferencesUtil.savePushCampaignMessage(context, pushMsg);
        SharedPreferencesUtil.savePushCampaignTime(context, pushTime);
    }

}
