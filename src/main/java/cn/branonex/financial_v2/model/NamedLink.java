package cn.branonex.financial_v2.model;

/**
 * 名字和链接
 */
public class NamedLink  {
    /**
     * 名字
     */
    public String name;
    /**
     * 链接
     */
    public String link;
}
