/*
 * Sends the user profile or a purchase to the server through startup.apiService and acts on the
 * result code in the response body. The two sync methods store date codes and server-supplied
 * settings in PM, set the account to 0, and show the server message for codes 201 to 203. For 202
 * and 203 they also restart through AccountDetailActivity. The plain variant merges the usage
 * count for every body, while the callback variant does so only for code 200 and also updates
 * PV.zeroIndex. Sync results are posted on EventBus as a ResponseWrapper whose value holds the
 * requested type. Every call is enqueued, so its results arrive asynchronously.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.ppp.Purch;
import com.dalvifen.fadi.easyaccounting.utilities.SimpleCallback;
import com.dalvifen.fadi.easyaccounting.utilities.TaskManager;
import com.dalvifen.fadi.easyaccounting.utilities.TaskName;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import es.dmoral.toasty.Toasty;
public class ServerSync {

    /**
     * Keeps the larger of dui.uc (parsed with PV.parseIntSafe) and PV.usageCount, in both the
     * static field and the UCV preference, so a server value never lowers the local count.
     * Example: uc "40" with usageCount 55 keeps 55, while uc "80" raises both to 80. A null dui or
     * null uc changes nothing.
     */
    public static void saveMaxUcValue(Dui dui,Context context) {
        if(dui==null)return;
        if(dui.uc==null)return;
        int maxValue=0;
        if(PV.parseIntSafe(dui.uc)>PV.usageCount){
            maxValue= PV.parseIntSafe(dui.uc);
        }else{
            maxValue=PV.usageCount;
        }
        PV.usageCount=maxValue;
        PM.putInt(PM.names.UCV, maxValue, context);
    }

    /**
     * Fire-and-forget sync. The type is copied into the wrapper's value so EventBus subscribers
     * can tell which request answered. A network failure posts nothing.
     */
    public void requestSync(Dui profile, String type, Context context) {
        Call<Content> call = startup.apiService.postProfile(profile);


        ResponseWrapper responseWrapper = new ResponseWrapper();
        responseWrapper.value = type;
        call.enqueue(new Callback<Content>() {
            @Override
            public void onResponse(Call<Content> call, Response<Content> response) {
                Content r = response.body();
                if (r != null) {

                    // The usage count merge runs for every non-null body, whatever its code.
                    saveMaxUcValue(r.dui,context);
                    AccountPrefs.setAccount(0, context);
                    responseWrapper.code = r.code;
                    responseWrapper.message = r.message;
                    // dm1 and dm2 are written on every non-null body, before the code is checked.
                    PM.putInt(PM.names.dm1, PV.todayCodeWithHour(), context);
                    PM.putInt(PM.names.dm2, PV.todayDateInt(), context);
                    if(r.code==201){
                        String message = "";
        
                           // The body's message takes precedence, then the HTTP status message
                           // from Retrofit. If neither is present the message stays empty and no
                           // toast is shown.
                           if(responseWrapper!=null){
                           if(responseWrapper.message!=null){
                            message=responseWrapper.message;
                           }else{
                            if(response.message()!=null){
                                message=response.message();
                            }
                           }
                        }
                    
                        if(!message.isEmpty()){
                            Toasty.info(context,message,Toast.LENGTH_LONG).show();
                        }
                         
                    }else if(r.code==203||r.code==202){
                        String message = "";
        
                           if(responseWrapper!=null){
                           if(responseWrapper.message!=null){
                            message=responseWrapper.message;
                           }else{
                            if(response.message()!=null){
                                message=response.message();
                            }
                           }
                        }
                    
                        if(!message.isEmpty()){
                            Toasty.info(context,message,Toast.LENGTH_LONG).show();
                        }
                      
                        // Both 202 and 203 restart with the value 203.
                        AccountDetailActivity.restartAfterCompanyChange(context, 203);

                    } else if (r.code == 200) {
                        // Only code 200 marks CheckServerConnect done, sends the error report and
                        // copies the settings below.
                        TaskManager.Companion.getInstance(context).markDone(TaskName.CheckServerConnect);
                        responseWrapper.message = r.message;
                        responseWrapper.code = r.code;
                        PV.sendErrorReport(context);
                        if (r.dui != null) {
                            if (r.dui.codeReset != null) {
                                PM.putString(PM.names.codeReset, r.dui.codeReset, context);
                            }
                            // Missing fields get defaults: trailuc 75, usertype 1, isa 1,
                            // iscountry false and country "ALL".
                            PM.putInt(PM.names.trailuc, r.dui.trailUc == null ? 75 : r.dui.trailUc, context);
                            PM.putInt(PM.names.usertype, r.dui.usertype == null ? 1 : r.dui.usertype, context);
                            PM.putInt(PM.names.isa, r.dui.isa == null ? 1 : r.dui.isa, context);

                            if (r.dui.iscountry == null) {
                                PM.putBoolean(PM.names.iscountry, false, context);

                            } else {
                                // iscountry is stored as true only when it equals 1, so a value of
                                // 2 stores false.
                                PM.putBoolean(PM.names.iscountry, r.dui.iscountry == 1, context);
                            }
                            PM.putString(PM.names.country, r.dui.country == null ? "ALL" : r.dui.country, context);
                        }
                       

                    }
                }
                // Posted for every response, including a null body, in which case only value is
                // set on the wrapper.
                EventBus.getDefault().post(responseWrapper);
            }

            @Override
            public void onFailure(Call<Content> call, Throwable t) {
            }
        });
    }

    /**
     * callback.onDone runs exactly once on each path: non-null body, null body or failure. For a
     * non-null body it runs before any preference is written, so anything the callback reads from
     * PM may still hold the old values.
     */
    public void requestSyncWithCallback(Dui profile, String type, Context context,SimpleCallback callback) {
        Call<Content> call = startup.apiService.postProfile(profile);


        ResponseWrapper responseWrapper = new ResponseWrapper();
        responseWrapper.value = type;
        call.enqueue(new Callback<Content>() {
            @Override
            public void onResponse(Call<Content> call, Response<Content> response) {
                Content r = response.body();
                Log.e("Upu2", "Upu2");
                if (r != null) {
                    TaskManager.Companion.getInstance(context).markDone(TaskName.CheckServerConnect);
                    callback.onDone();
                    AccountPrefs.setAccount(0, context);
                    responseWrapper.code = r.code;
                    responseWrapper.message = r.message;
                    PM.putInt(PM.names.dm1, PV.todayCodeWithHour(), context);
                    PM.putInt(PM.names.dm2, PV.todayDateInt(), context);
                    
                    if(r.code==201){
                        String message = "";
        
                           if(responseWrapper!=null){
                           if(responseWrapper.message!=null){
                            message=responseWrapper.message;
                           }else{
                            if(response.message()!=null){
                                message=response.message();
                            }
                           }
                        }
                        
                        // showMessage casts context to Activity, so this method requires an
                        // Activity context whenever code 201, 202 or 203 arrives.
                        showMessage(message);
                         
                    }else if(r.code==203||r.code==202){
                        String message = "";
        
                           if(responseWrapper!=null){
                           if(responseWrapper.message!=null){
                            message=responseWrapper.message;
                           }else{
                            if(response.message()!=null){
                                message=response.message();
                            }
                           }
                        }
                        showMessage(message);
                      
                        AccountDetailActivity.restartAfterCompanyChange(context, 203);

                    } else if (r.code == 200) {
                        responseWrapper.message = r.message;
                        responseWrapper.code = r.code;
                        PV.sendErrorReport(context);
                        if (r.dui != null) {
                            if (r.dui.codeReset != null) {
                                PM.putString(PM.names.codeReset, r.dui.codeReset, context);
                            }
                            PM.putInt(PM.names.trailuc, r.dui.trailUc == null ? 75 : r.dui.trailUc, context);
                            PM.putInt(PM.names.usertype, r.dui.usertype == null ? 1 : r.dui.usertype, context);
                            PM.putInt(PM.names.isa, r.dui.isa == null ? 1 : r.dui.isa, context);
                            
                            // Here the usage count is merged only for code 200 with a non-null
                            // dui.
                            saveMaxUcValue(r.dui,context);
                            if (r.dui.iscountry == null) {
                                PM.putBoolean(PM.names.iscountry, false, context);

                            } else {
                                PM.putBoolean(PM.names.iscountry, r.dui.iscountry == 1, context);
                            }
                            PM.putString(PM.names.country, r.dui.country == null ? "ALL" : r.dui.country, context);
                            if (r.dui.version != null) {
                                // PV.zeroIndex changes only when the version passes PV.isInteger.
                                // Otherwise it keeps its previous value.
                                if (PV.isInteger(r.dui.version)) {
                                    PV.zeroIndex = PV.parseIntSafe(r.dui.version);
                                }
                            }
                        }
                        

                    }
                    // Unlike requestSync, nothing is posted when the body is null.
                    EventBus.getDefault().post(responseWrapper);
                } else {
                    callback.onDone();
                }


            }

            @Override
            public void onFailure(Call<Content> call, Throwable t) {
                callback.onDone();
            }
            // The toast is skipped for an empty message, but the alert dialog is shown either way.
            private void showMessage(String message){
                if(!message.isEmpty()){
                    Toasty.info(context,message,Toast.LENGTH_LONG).show();
                } 
                PV.showAlertDialog(message, 865, (Activity) context);
            }
        });
    }

    /**
     * Submits a purchase along with the key from PV.getStoreKey. Unlike the sync methods, it
     * branches on the HTTP status from response.code() rather than on r.code, and it posts nothing
     * on EventBus.
     */
    public void sendPurchase(Purch purch, Activity activity) {
        Call<Content> call = startup.apiService.submitPurchase(purch, PV.getStoreKey(activity));
        ResponseWrapper responseWrapper = new ResponseWrapper();
        call.enqueue(new Callback<Content>() {
            @Override
            public void onResponse(Call<Content> call, Response<Content> response) {
                Content r = response.body();
                if (r != null) {
                    responseWrapper.code = r.code;
                    responseWrapper.message = r.message;
                    if (response.code() == 200) {
                        Toasty.success(activity, r.message, Toast.LENGTH_LONG).show();
                    } else if (response.code() == 201) {
                        // Code 200 always shows r.message as a success toast, while 201 shows it
                        // only when non-empty.
                        if (r.message != null && !r.message.isEmpty()) {
                            Toasty.info(activity, r.message, Toast.LENGTH_LONG).show();
                        }
                    }


                }
            }

            @Override
            public void onFailure(Call<Content> call, Throwable t) {
                // A failed purchase call is only logged, and the user sees nothing.
                Log.e("ddd", String.valueOf(t.getMessage()));
            }
        });
    }
}
