/*
 * Declares an empty activity that has only BaseFragmentActivity's inherited behaviour.
 */
package com.draroren.xqjyp.activity;

public class ConversationActivity extends BaseFragmentActivity
{
}
