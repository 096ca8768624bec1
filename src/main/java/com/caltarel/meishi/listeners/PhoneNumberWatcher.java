/*
 * Keeps an EditText restricted to a mobile-number shape. After each edit the text is checked, and
 * if it breaks the rule, the text saved in beforeTextChanged is put back.
 */
package com.caltarel.meishi.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 检查电话号码输入情况
 */
public class PhoneNumberWatcher implements TextWatcher {

    private String previousText = "";//记录之前输入框中的内容,实现文本还原
    public EditText editText;

    public PhoneNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = editText.getText().toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Detaching first stops the setText calls below from re-entering this watcher; it is
        // reattached on every path.
        editText.removeTextChangedListener(this);
        if (s.length() == 0) {
            //内容为空，直接恢复监听
            editText.addTextChangedListener(this);
        } else {
            // The first character must be 1. Longer text must be 1, then a digit 3-8, then at most
            // nine digits, 11 in all. So "138" stays, while "12" or a twelfth digit reverts.
            if (s.length() == 1 && !s.toString().equals("1")) {
                //接受第一个字符的时候,必须以"1"开头
                editText.setText(previousText);
            } else if (s.length() > 1 && !s.toString().matches("[1][345678]\\d{0,9}")) {
                //不能输入除数字之外的字符，且只能输入十一位
                editText.setText(previousText);
            } else {
                //号码符合规定，且不为空
                editText.setText(s);
            }

            editText.setSelection(editText.getText().toString().length());
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
