/*
 * Turns a list of key/value rows from a response into four int segment fields. Each row's key_id
 * picks the field, and its value_id is converted by OCPFCodeMapping.segmentValToOCPFVal before it
 * is stored.
 */
package jp.co.norvania.app.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * レスポンスで帰ってきたセグメント情報を保持するデータクラスです。
 */
public class SegmentItem {
    // レスポンスからデータを展開する時のキーをstatic定数として定義します。
    private static final String KEY_ID = "key_id";
    private static final String VALUE_ID = "value_id";
    private static final int KEYVAL_GENDER = 983;
    private static final int KEYVAL_AGE = 984;
    private static final int KEYVAL_AREA = 985;
    private static final int KEYVAL_BIRTH_MONTH = 1005;

    // OCPFに渡す用のセグメント値をintで定義します。
    public int gender;
    public int age;
    public int area;
    public int birth_month;

    /**
     * レスポンスからデータを抽出する為のコンストラクタです。
     *
     * @param json レスポンス
     */
    public SegmentItem(ArrayList<HashMap<String, String>> json) {
        // Rows are read in order, so a repeated key keeps its last value. A key outside the four
        // constants is skipped, and a field whose key never appears stays 0. A row whose key_id or
        // value_id is missing or is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException, which aborts construction.
        for (int i = 0; i < json.size(); i++) {
            // レスポンスからキーと値を取り出して、変数に格納します。
            int key = Integer.parseInt(json.get(i).get(KEY_ID));
            int val = Integer.parseInt(json.get(i).get(VALUE_ID));

            switch (key) {
                // レスポンスのキーに応じた値を代入します。
                // OCPF用の値に変換します。
                case KEYVAL_GENDER:
                    this.gender = OCPFCodeMapping.segmentValToOCPFVal(val); // 性別はここで取り出します。
                    break;
                case KEYVAL_AGE:
                    this.age = OCPFCodeMapping.segmentValToOCPFVal(val); // 年代はここで取り出します。
                    break;
                case KEYVAL_AREA:
                    this.area = OCPFCodeMapping.segmentValToOCPFVal(val); // 地域はここで取り出します。
                    break;
                case KEYVAL_BIRTH_MONTH:
                    this.birth_month = OCPFCodeMapping.segmentValToOCPFVal(val); // 誕生月はここで取り出します。
                    break;
            }
        }
    }
}
