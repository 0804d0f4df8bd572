/*
 * Carries a blood-pressure statistics summary made up only of strings. It holds an overall count,
 * averages, minima and maxima, then a day set and a night set of counts, rates, averages and
 * extremes, with each extreme paired with a _time field. Nothing here computes anything: every
 * getter returns what its setter stored. Totals, averages and extremes must therefore be worked
 * out by whatever fills the object, and an unset field reads as null.
 */
package cn.evdevan.gxy.bean;

public class StatisticsBlood {

    /**
     * Every figure is a String, so it must be parsed before arithmetic. Compared as text, "120"
     * sorts before "95" because comparison runs character by character.
     */
    private String numCount;    //测量总次数
    private String ss_avg;   //收缩压平均值
    private String sz_avg;   //舒张压平均值
    private String xl_avg;   //心率
    /**
     * The overall extremes use the suffixes ss, dd and rr, while the averages use ss, sz and xl.
     * Match these fields by their comments, not by their letters.
     */
    private String min_ss;   //收缩压最小值
    private String min_dd;  //舒张压最小值
    private String min_rr;   //心率最小值
    private String max_ss;   //收缩压最大值
    private String max_dd;   //舒张压最大值
    private String max_rr;   //心率最大值

    /**
     * The day and night fields from here on mirror each other one for one and differ only in their
     * day or night suffix. Adding a field to one half without the other leaves the two halves
     * unequal.
     */
    private String numDay;
    private String numNight;
    /**
     * Spellings differ between groups: shouSuo here, shuoS for the extremes and ssAvg for the
     * averages. Accessors copy each spelling exactly, so a search for one spelling misses the
     * others.
     */
    private String shouSuo_num_day;
    private String shuZ_num_day;
    /**
     * rateShousuo_day, rateShuZ_day and yaLiCha_day are stored as given; any unit or percent sign
     * in them comes from the caller that sets them.
     */
    private String rateShousuo_day;
    private String rateShuZ_day;
    private String yaLiCha_day;
    private String szAvgDay;
    private String ssAvgDay;
    private String shouSuo_num_night;
    private String shuZ_num_night;
    private String rateShousuo_night;
    private String rateShuZ_night;
    private String yaLiCha_night;
    private String ssAvgNight;
    private String szAvgNight;

    /**
     * Each extreme is stored as a value field plus a matching _time field. The two are set
     * separately, so if only one setter is called, nothing keeps a value and its time in step.
     */
    private String shuoS_max_day;
    private String shuoS_max_day_time;
    private String shuoS_min_day;
    private String shuoS_min_day_time;
    private String shuZ_max_day;
    private String shuZ_max_day_time;
    private String shuZ_min_day;
    private String shuZ_min_day_time;

    /**
     * The night extremes repeat the day block above field for field, with _night in place of _day.
     */
    private String shuoS_max_night;
    private String shuoS_max_night_time;
    private String shuoS_min_night;
    private String shuoS_min_night_time;
    private String shuZ_max_night;
    private String shuZ_max_night_time;
    private String shuZ_min_night;
    private String shuZ_min_night_time;


    /**
     * Accessors follow a different order from the field declarations, grouped roughly by name; the
     * order has no effect on behaviour.
     */
    public String getNumDay() {
        return numDay;
    }

    public void setNumDay(String numDay) {
        this.numDay = numDay;
    }

    public String getNumNight() {
        return numNight;
    }

    public void setNumNight(String numNight) {
        this.numNight = numNight;
    }

    public String getRateShousuo_day() {
        return rateShousuo_day;
    }

    public void setRateShousuo_day(String rateShousuo_day) {
        this.rateShousuo_day = rateShousuo_day;
    }

    public String getRateShousuo_night() {
        return rateShousuo_night;
    }

    public void setRateShousuo_night(String rateShousuo_night) {
        this.rateShousuo_night = rateShousuo_night;
    }

    public String getRateShuZ_day() {
        return rateShuZ_day;
    }

    public void setRateShuZ_day(String rateShuZ_day) {
        this.rateShuZ_day = rateShuZ_day;
    }

    public String getRateShuZ_night() {
        return rateShuZ_night;
    }

    public void setRateShuZ_night(String rateShuZ_night) {
        this.rateShuZ_night = rateShuZ_night;
    }

    public String getShouSuo_num_day() {
        return shouSuo_num_day;
    }

    public void setShouSuo_num_day(String shouSuo_num_day) {
        this.shouSuo_num_day = shouSuo_num_day;
    }

    public String getShouSuo_num_night() {
        return shouSuo_num_night;
    }

    public void setShouSuo_num_night(String shouSuo_num_night) {
        this.shouSuo_num_night = shouSuo_num_night;
    }

    public String getShuZ_max_day() {
        return shuZ_max_day;
    }

    public void setShuZ_max_day(String shuZ_max_day) {
        this.shuZ_max_day = shuZ_max_day;
    }

    public String getShuZ_max_day_time() {
        return shuZ_max_day_time;
    }

    public void setShuZ_max_day_time(String shuZ_max_day_time) {
        this.shuZ_max_day_time = shuZ_max_day_time;
    }

    public String getShuZ_max_night() {
        return shuZ_max_night;
    }

    public void setShuZ_max_night(String shuZ_max_night) {
        this.shuZ_max_night = shuZ_max_night;
    }

    public String getShuZ_max_night_time() {
        return shuZ_max_night_time;
    }

    public void setShuZ_max_night_time(String shuZ_max_night_time) {
        this.shuZ_max_night_time = shuZ_max_night_time;
    }

    public String getShuZ_min_day() {
        return shuZ_min_day;
    }

    public void setShuZ_min_day(String shuZ_min_day) {
        this.shuZ_min_day = shuZ_min_day;
    }

    public String getShuZ_min_day_time() {
        return shuZ_min_day_time;
    }

    public void setShuZ_min_day_time(String shuZ_min_day_time) {
        this.shuZ_min_day_time = shuZ_min_day_time;
    }

    public String getShuZ_min_night() {
        return shuZ_min_night;
    }

    public void setShuZ_min_night(String shuZ_min_night) {
        this.shuZ_min_night = shuZ_min_night;
    }

    public String getShuZ_min_night_time() {
        return shuZ_min_night_time;
    }

    public void setShuZ_min_night_time(String shuZ_min_night_time) {
        this.shuZ_min_night_time = shuZ_min_night_time;
    }

    public String getShuZ_num_day() {
        return shuZ_num_day;
    }

    public void setShuZ_num_day(String shuZ_num_day) {
        this.shuZ_num_day = shuZ_num_day;
    }

    public String getShuZ_num_night() {
        return shuZ_num_night;
    }

    public void setShuZ_num_night(String shuZ_num_night) {
        this.shuZ_num_night = shuZ_num_night;
    }

    public String getShuoS_max_day() {
        return shuoS_max_day;
    }

    public void setShuoS_max_day(String shuoS_max_day) {
        this.shuoS_max_day = shuoS_max_day;
    }

    /**
     * Like every getter here, it returns the stored string untouched, so a time field keeps
     * whatever text format it was set in.
     */
    public String getShuoS_max_day_time() {
        return shuoS_max_day_time;

    }

    public void setShuoS_max_day_time(String shuoS_max_day_time) {
        this.shuoS_max_day_time = shuoS_max_day_time;
    }

    public String getShuoS_max_night() {
        return shuoS_max_night;
    }

    public void setShuoS_max_night(String shuoS_max_night) {
        this.shuoS_max_night = shuoS_max_night;
    }

    public String getShuoS_max_night_time() {
        return shuoS_max_night_time;
    }

    public void setShuoS_max_night_time(String shuoS_max_night_time) {
        this.shuoS_max_night_time = shuoS_max_night_time;
    }

    public String getShuoS_min_day() {
        return shuoS_min_day;
    }

    public void setShuoS_min_day(String shuoS_min_day) {
        this.shuoS_min_day = shuoS_min_day;
    }

    public String getShuoS_min_day_time() {
        return shuoS_min_day_time;
    }

    public void setShuoS_min_day_time(String shuoS_min_day_time) {
        this.shuoS_min_day_time = shuoS_min_day_time;
    }

    public String getShuoS_min_night() {
        return shuoS_min_night;
    }

    public void setShuoS_min_night(String shuoS_min_night) {
        this.shuoS_min_night = shuoS_min_night;
    }

    public String getShuoS_min_night_time() {
        return shuoS_min_night_time;
    }

    public void setShuoS_min_night_time(String shuoS_min_night_time) {
        this.shuoS_min_night_time = shuoS_min_night_time;
    }

    public String getSsAvgDay() {
        return ssAvgDay;
    }

    public void setSsAvgDay(String ssAvgDay) {
        this.ssAvgDay = ssAvgDay;
    }

    public String getSsAvgNight() {
        return ssAvgNight;
    }

    public void setSsAvgNight(String ssAvgNight) {
        this.ssAvgNight = ssAvgNight;
    }

    public String getSzAvgDay() {
        return szAvgDay;
    }

    public void setSzAvgDay(String szAvgDay) {
        this.szAvgDay = szAvgDay;
    }

    public String getSzAvgNight() {
        return szAvgNight;
    }

    public void setSzAvgNight(String szAvgNight) {
        this.szAvgNight = szAvgNight;
    }

    public String getYaLiCha_day() {
        return yaLiCha_day;
    }

    public void setYaLiCha_day(String yaLiCha_day) {
        this.yaLiCha_day = yaLiCha_day;
    }

    public String getYaLiCha_night() {
        return yaLiCha_night;
    }

    public void setYaLiCha_night(String yaLiCha_night) {
        this.yaLiCha_night = yaLiCha_night;
    }



    /**
     * The overall extremes, averages and count come last here even though their fields are
     * declared first.
     */
    public String getMax_dd() {
        return max_dd;
    }

    public void setMax_dd(String max_dd) {
        this.max_dd = max_dd;
    }

    public String getMax_rr() {
        return max_rr;
    }

    public void setMax_rr(String max_rr) {
        this.max_rr = max_rr;
    }

    /**
     * max_ss and min_ss are set independently; nothing keeps the minimum at or below the maximum.
     */
    public String getMax_ss() {
        return max_ss;
    }

    public void setMax_ss(String max_ss) {
        this.max_ss = max_ss;
    }

    public String getMin_dd() {
        return min_dd;
    }

    public void setMin_dd(String min_dd) {
        this.min_dd = min_dd;
    }

    public String getMin_rr() {
        return min_rr;
    }

    public void setMin_rr(String min_rr) {
        this.min_rr = min_rr;
    }

    public String getMin_ss() {
        return min_ss;
    }

    public void setMin_ss(String min_ss) {
        this.min_ss = min_ss;
    }

    /**
     * ss_avg and sz_avg are the overall averages; the per-period averages are the ssAvg and szAvg
     * fields.
     */
    public String getSs_avg() {
        return ss_avg;
    }

    public void setSs_avg(String ss_avg) {
        this.ss_avg = ss_avg;
    }

    public String getSz_avg() {
        return sz_avg;
    }

    public void setSz_avg(String sz_avg) {
        this.sz_avg = sz_avg;
    }

    /**
     * Heart-rate figures appear only in the overall group (xl_avg, min_rr, max_rr); the day and
     * night blocks carry none.
     */
    public String getXl_avg() {
        return xl_avg;
    }

    public void setXl_avg(String xl_avg) {
        this.xl_avg = xl_avg;
    }

    /**
     * numCount comes back as a string. A caller dividing by it must parse it and handle null,
     * empty or "0" itself, because nothing here does.
     */
    public String getNumCount() {
        return numCount;
    }

    public void setNumCount(String numCount) {
        this.numCount = numCount;
    }
}
