package com.bm.sdhomemaking.activity;

/**
 * 添加地址：编辑地址的表单（activity_add_address），不带 "address" 时新建地址
 */
public class AddAddressActivity extends AddressEditActivity {
}
