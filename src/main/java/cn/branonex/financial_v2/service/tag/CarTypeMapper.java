package cn.branonex.financial_v2.service.tag;

/**
 * The kind of business a service click belongs to (业务类型标识), carried by ServiceClickEvent.
 */
public class CarTypeMapper {
}
