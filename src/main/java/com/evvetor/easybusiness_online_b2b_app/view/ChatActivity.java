/*
 * Sets up the chat layout, binds its message list, send button and text field, and loads user
 * details from Session_AppUser. No listeners or adapters are attached here.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.util.CustomEditText;

import java.util.HashMap;

public class ChatActivity extends AppCompatActivity {
    private ListView chat_listview;
    private FloatingActionButton chat_send;
    private CustomEditText chat_edittxt;
    private HashMap<String, String> APPUSER;
    private Session_AppUser session_appUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat);


        session_appUser = new Session_AppUser(ChatActivity.this);
        APPUSER = session_appUser.getUserDetails();


        chat_listview = findViewById(R.id.chat_listview);
        chat_send = findViewById(R.id.chat_send);
        chat_edittxt = findViewById(R.id.chat_edittxt);

    }

    /**
     * Reads "pnum" from the details loaded in onCreate. It returns null if that key is absent and
     * throws NullPointerException if called before onCreate.
     */
    public String getUserPnum(){

        return APPUSER.get("pnum");

    }


}
