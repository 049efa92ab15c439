package com.bm.sdhomemaking.activity;

/**
 * 店铺图片：与评价图片相同的全屏查看，FoodShopActivity 只传 "imgList"（相对路径），从第一张开始
 */
public class StoreImgActivity extends EvaluateImgActivity {
}
