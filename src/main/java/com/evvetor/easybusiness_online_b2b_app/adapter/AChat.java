/*
 * Holds a private ChatActivity reference and declares no methods.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import com.evvetor.easybusiness_online_b2b_app.view.ChatActivity;

public class AChat {

    private ChatActivity activity;
}
