/*
 * Handles the install referrer broadcast by splitting its text on '=' and '&'. When the first
 * value is "kimia", it stores subid and schannel and sends the kp value in a GET request from a
 * background task. The constructor sets the static instance, so GetSubid and GetSchannel read the
 * receiver created most recently.
 */
package com.BriveNor.Plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class InstallReferrerReceiver extends BroadcastReceiver {
	
	static InstallReferrerReceiver instance;
	
	String KimiaUrl = "http://sign.route-conversion.com/conversion_get/pixel.jpg?kp=";
	
	String subid = "";
	String schannel = "";
	  
	public InstallReferrerReceiver() {
		 instance = this;
	}
	
	public static InstallReferrerReceiver instance() {
		if(instance == null) {
			instance = new InstallReferrerReceiver();
			
		}
		return instance;
	}
	
	public String GetSubid() {

		 return subid; 
    }
	public String GetSchannel() {

		 return schannel; 
	}
	@Override
    public void onReceive(Context context, Intent intent) {
		
    	String referrer = intent.getStringExtra("referrer");
    	if (referrer == null) {
    		return;
    	}
    	
    	Log.d("HYRef","**************");
        Log.d("HYRef",referrer);
        
        // For a=kimia&kp=X&subid=Y&schannel=Z this gives five parts: a, kimia&kp, X&subid,
        // Y&schannel, Z. Each middle part holds a value followed by the next key.
        String [] result = referrer.split("=");//em 5 posições
        
        String [] resTemp;
        String AdName;
        String KimiaKp;
        String subidKey;
        String schannelKey;
        
        
		// With fewer than five parts, nothing is stored or sent.
		if(result.length>=5) {
			
			resTemp = result[1].split("&");// kp 2 posicoes
			if (resTemp.length > 1) {
				AdName=resTemp[0];
				resTemp=result[2].split("&");
				if (resTemp.length > 1) {
					KimiaKp = resTemp[0];
					subidKey=resTemp[1];					
					Log.d("HYRef","AdName: "+ AdName);
		            Log.d("HYRef","Kp: " + KimiaKp);
		            resTemp =result[3].split("&");
		            if (resTemp.length > 1) {
		            	schannelKey=resTemp[1];
		            	if (AdName.equals("kimia")) {
		            		// Keys are matched by position, so subid and schannel are kept only in
		            		// this order, while kp is sent regardless.
		            		if (subidKey.equals("subid")) {
		            			subid=resTemp[0];
		            			 Log.d("HYRef","subid: " + subid);
		            		}
		            		if (schannelKey.equals("schannel")) {
		            			schannel=result[4];
		            			Log.d("HYRef","schannel: " + schannel);
		            		}
		                
							Log.d("HYRef","EnviamosKP: ");
							new SendKP().execute(KimiaKp);
						}
						else {
							Log.d("HYRef","No Enviamos: ");	
						}
		            }
				}
		
			}
		
		
		
        
    }
		Log.d("HYRef","**************");

    }
    
    public class SendKP extends AsyncTask<String,Integer,Integer> {
        /**
         * goAsync runs when the task is built inside onReceive, which keeps the broadcast pending
         * until onPostExecute calls finish.
         */
        PendingResult pending = goAsync();

        @Override
        protected void onPostExecute(Integer res) {
            pending.finish();
        }

        @Override
        protected Integer doInBackground(String... kp) {
            int response;
            try {
            	URL url = new URL(KimiaUrl+kp[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");
                
          
                 response = con.getResponseCode();
                Log.d("HYRef","Response Code: "+response);
                con.disconnect();
            }catch(Exception ex) {
            	// -1 stands for any failure, such as a malformed URL or a network error.
            	response = -1;
                Log.d("HYRef","Error: " + ex);
            }
        
            return response;
        }
}

	

}
