/*
 * Lists the user's card numbers in a swipe-menu list and lets the user add or delete them through
 * ChildServiceApi. loadCards fetches the cards, rebuilds cardList as one map per card under the
 * key "card_number", and refreshes the SimpleAdapter. A successful add or delete calls loadCards
 * again; the server's info text is shown as a toast whatever the outcome. The add dialog and its
 * confirm button share the cardType field: "1" is an IC/RFID card and "2" a bank card.
 * ButterKnife.bind must run before initView because initView uses the bound list and empty-state
 * image.
 */
package com.draroren.xqjyp.func.mine;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.xqjyp.entity.CardInfo;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.ResultBean;
import com.draroren.app.util.BankCardValidator;
import com.draroren.app.util.DensityUtil;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 编辑IC卡和银行卡信息
 */
public class EditCardInfoActivity extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in onCreate through the generated view binding.
     */
    @BindView(R.id.listView)
    SwipeMenuListView mListView;
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;
    /**
     * Kept as a field, so the type last chosen in the add dialog is preselected the next time the
     * dialog opens.
     */
    private String cardType = "1";
    /**
     * Set only after the confirm button's validation passes, just before addCard uses it.
     */
    private String cardNumber;
    private ChildServiceApi api;
    private Gson gson;
    private SimpleAdapter cardAdapter;
    /**
     * The adapter holds this list, so reloads clear and refill it in place rather than replacing
     * it.
     */
    List<Map<String, String>> cardList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card_info);
        ButterKnife.bind(this);
        api = new ChildServiceApi();
        gson = new Gson();
        initView();
        loadCards();
    }

    private void initView() {
        setToolbarTitle("卡号列表");
        showBackButton("");
        setRightButtonBackground(R.drawable.btn_header_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCardDialog();
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(context);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                openItem.setWidth(DensityUtil.dip2px(context, 50.0F));
                // set item icon
                openItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        // set creator
        mListView.setMenuCreator(creator);
        // Each row shows a map's "card_number" value in tv_card_number.
        cardAdapter = new SimpleAdapter(context, cardList, R.layout.item_cardinfo,
                new String[]{"card_number"}, new int[]{R.id.tv_card_number});
        mListView.setAdapter(cardAdapter);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                //删除卡号
                showDeleteDialog(position);
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        // A long press opens the same delete confirmation as the swipe menu's delete item.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //删除卡号
                showDeleteDialog(position);
                return false;
            }
        });
    }

    /**
     * 删除卡号
     */
    private void showDeleteDialog(final int position) {

        new AlertDialog.Builder(context).setTitle(R.string.sure_to_del)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The number is read from cardList when the user confirms, using the row
                        // position captured when the dialog opened.
                        String cardnumber = cardList.get(position).get("card_number");
                        deleteCard(cardnumber);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();


    }

    /**
     * 获取卡号列表
     */
    private void loadCards() {
        // The progress dialog is dismissed in both the error and the response callback.
        showProgressDialog(context, R.string.please_wait);
        api.getChildCard(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, "");
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.d(response);
                dismissProgressDialog();
                // The whole response is parsed into a CardInfo; only its data list is used.
                CardInfo cardInfo = gson.fromJson(response, CardInfo.class);
                List<CardInfo.DataBean> datas = cardInfo.getData();
                // When the server returns no cards, cardList keeps its previous entries and the
                // adapter is not refreshed. Only the visibility switch hides the list behind the
                // empty image.
                if (datas != null && !datas.isEmpty()) {
                    cardList.clear();
                    for (CardInfo.DataBean data : datas) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("card_number", data.getCard_number());
                        cardList.add(map);
                    }
                    cardAdapter.notifyDataSetChanged();
                    showEmptyState(false);
                } else {
                    showEmptyState(true);
                }
            }

        });
    }

    /**
     * Toggles between the empty image and the list so exactly one of them is visible.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            mIvEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mIvEmpty.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加卡号
     */
    private void addCard(String cardnumber, String type) {
        api.addCard(cardnumber, type, new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, "");
                showToast("添加卡号失败，请检查网络后重试");
            }

            @Override
            public void onResponse(ResultBean response, int id) {
                // Only status "success" triggers a reload, while the server's info message is
                // toasted in every response.
                if (response.getStatus().equals("success")) {
                    loadCards();
                }
                showToast(response.getInfo());
            }
        });
    }

    /**
     * 删除卡号
     */
    private void deleteCard(String cardnumber) {
        api.deleteCard(cardnumber, new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, "");
                showToast("删除卡号失败，请检查网络后重试");
            }

            @Override
            public void onResponse(ResultBean response, int id) {
                // Same pattern as addCard: reload on "success", then toast the server's info text.
                if (response.getStatus().equals("success")) {
                    loadCards();
                }
                showToast(response.getInfo());
            }
        });
    }


    /**
     * 添加卡号
     */
    private void showAddCardDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_attend_card, null);
        RadioGroup rgType = (RadioGroup) layout.findViewById(R.id.rg_card_type);
        final RadioButton rbRfid = (RadioButton) layout.findViewById(R.id.rb_attend_rfid);
        final RadioButton rbBank = (RadioButton) layout.findViewById(R.id.rb_attend_bank);
        final EditText etCardNumber = (EditText) layout.findViewById(R.id.et_card_number);
        // The watcher together forbids a leading zero. Typing "0" as the first digit, or pasting
        // "0123", shows the toast in onTextChanged and then clears the whole field in
        // afterTextChanged.
        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.d((Object) "before");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d((Object) "on");
                String  cardString= s.toString();
                if(cardString.startsWith("0")){
                    showToast("卡号不能以0开始!");
                }




            }

            @Override
            public void afterTextChanged(Editable s) {
                String number= s.toString();
                if(number.startsWith("0")){
                    s.clear();
                }
            }
        });
        // Preselects the radio button that matches the current cardType; any other value leaves
        // both unchecked.
        if (!TextUtils.isEmpty(cardType)) {
            if (cardType.equals("1")) {
                rbRfid.setChecked(true);
            } else if (cardType.equals("2")) {
                rbBank.setChecked(true);
            }
        }
        // The choice is written to cardType at once, so it persists even if the dialog is then
        // cancelled.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbRfid.getId()) {
                    cardType = "1";
                } else if (checkedId == rbBank.getId()) {
                    cardType = "2";
                }
            }
        });
        // The positive button gets a null listener here and its real one after show(). A failed
        // validation can therefore return without the dialog closing.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setTitle("设置卡号")
                .setPositiveButton("确认", null).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();

        // getButton is called only after show(), once the dialog's buttons exist.
        Button btnPos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = etCardNumber.getText().toString().trim();
                // An IC card only has to be non-empty. A bank card must make
                // BankCardValidator.validate return the string "true"; any other returned string
                // is shown as the error message.
                if ("1".equals(cardType)) {
                    //校验IC卡
                    if (number.equals("")) {
                        Toast.makeText(context, "IC卡号不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cardNumber = number;
                    dialog.dismiss();
                } else {
                    //校验银行卡
                    String string = BankCardValidator.validate(number);
                    if (!string.equals("true")) {
                        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cardNumber = number;
                    dialog.dismiss();
                }
                // Reached only when validation passed; the dialog is already dismissed and the
                // request runs asynchronously.
                addCard(cardNumber, cardType);
            }
        });
    }
}
