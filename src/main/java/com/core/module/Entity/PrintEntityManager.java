/*
 * Keeps one shared list of print entries and totals their price and copy count. Callers get the
 * single instance from getInstance and fill the list that getPrintOrderEntitys returns. They then
 * read the sums from getTotal. clearEntity empties the list and drops the instance, so the next
 * getInstance call builds a fresh manager.
 */
package com.core.module.Entity;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 类描述：订单的实体类管理器类
 */
public class PrintEntityManager {
    private static PrintEntityManager mInstance;
    private ArrayList<PrintEntity> printOrderEntitys;

    /**
     * Double-checked lazy creation; the lock is taken only while no instance exists yet.
     */
    public static PrintEntityManager getInstance() {
        if (mInstance == null) {
            synchronized (PrintEntityManager.class) {
                if (mInstance == null) {
                    mInstance = new PrintEntityManager();
                }
            }
        }
        return mInstance;
    }

    private PrintEntityManager() {
    }

    public ArrayList<PrintEntity> getPrintOrderEntitys() {
        // The list is made on the first request; until then getTotal sees null and returns zeros.
        if (printOrderEntitys == null) {
            printOrderEntitys = new ArrayList<>();
        }
        return printOrderEntitys;
    }

    /**
     * 获取选择图片的总价 、总张数
     * @return 返回的数组 数组第一个数元素是总价；第二个元素是总张数；
     */
    public BigDecimal[] getTotal(){
        BigDecimal [] total = new BigDecimal[2];
        BigDecimal totalPrice = new BigDecimal(0);
        int count = 0;
        if(printOrderEntitys != null && !printOrderEntitys.isEmpty()){
            for(int i = 0; i < printOrderEntitys.size(); i++){
                PrintEntity printEntity = printOrderEntitys.get(i);
                int tempCount = printEntity.getPrintCount();
                // Each entry adds unitPrice times printCount. For example, 2 copies at 1.50 and 3
                // copies at 0.80 give a price of 5.40 and a count of 5.
                totalPrice = totalPrice.add(printEntity.getUnitPrice().multiply(new BigDecimal(tempCount)));
                count += tempCount;
            }
        }
        total[0] = totalPrice;
        // The count is wrapped as a BigDecimal so both results fit in one array.
        total[1] = new BigDecimal(count);
        return total;
    }

    public void clearEntity(){
        if(printOrderEntitys != null){
            printOrderEntitys.clear();
            printOrderEntitys = null;
        }
        mInstance = null;
    }
}
