/*
 * Holds static helpers. They build SQL "and" clauses from map keys, read configuration values from
 * a data dictionary, copy fields between objects by reflection, and dump an object's fields as
 * text. The reflective helpers collect fields by name through ClassUtil.getAllFields and skip
 * static fields. They swallow failures, so callers get partial results instead of exceptions.
 */
package cn.dy.base.passport.util;

import cn.dy.base.framework.dict.DataDictFactory;
import cn.dy.base.framework.dict.DictItem;
import cn.dy.base.framework.dict.IDataDict;
import cn.dy.base.framework.esb.util.ClassUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.cxf.common.util.StringUtils;

public class ToolUtil {
	/**
	 * Obtained once when the class loads and shared by every getConfigValue call.
	 */
	private static final IDataDict dataDict=DataDictFactory.getDBFactory();
	
	// Builds " and name=:name " clauses for every parameter key
	public static String getWhere(Map<String, Object> params){
		// Only the keys are read. For example, keys id and status give " and id=:id  and
		// status=:status " in the map's iteration order, and an empty map gives "".
		StringBuffer sbResult=new StringBuffer();
		if(!params.isEmpty()){
			Set<String> names = params.keySet();
	        for (String name : names) {
	        	sbResult.append(" and " + name + "=:" + name + " ");
	        }
		}
		return sbResult.toString();
	}
	
	/**
	 * Returns the first item in the group whose param_code matches. It falls back to defaultString
	 * when the group is null, no code matches, or the value is empty by CXF StringUtils.
	 */
	public static String getConfigValue(String groupCode,String paramCode,String defaultString){
		DictItem[] items = dataDict.findItem(groupCode);
		if(items!=null){
			for(DictItem item:items){
				if(item.param_code.equals(paramCode)){
					return StringUtils.isEmpty(item.param_value)?defaultString:item.param_value;
				}
			}
		}else{
			return defaultString;
		}
		return defaultString;
	}
	
	// Copies non-static field values from src into dest, or into a new instance of src's class when dest is null
	public static Object copy(Object src,Object dest){
		Object newObj=null;
		try{
			if(dest==null){
				// This needs an accessible no-arg constructor. If that fails, the outer catch
				// leaves newObj null and null is returned.
				newObj=src.getClass().newInstance();
			}else{
				newObj=dest;
			}
			Map<String,Field> srcMap=new HashMap<String, Field>();
			ClassUtil.getAllFields(srcMap, src.getClass(), true, false, false,null);
			// For the same class, the same Field objects are reused to write into newObj. For a
			// different class, fields are matched by name and those missing in dest are skipped.
			Map<String,Field> destMap=srcMap;
			if(!newObj.getClass().equals(src.getClass())){
				destMap=new HashMap<String, Field>();
				ClassUtil.getAllFields(destMap, newObj.getClass(), true, false, false,null);
			}
			Set<String> fieldNames = srcMap.keySet();
			for(String fieldName:fieldNames){
				Field field=srcMap.get(fieldName);
				field.setAccessible(true);
				if(Modifier.isStatic(field.getModifiers())){
					continue;
				}
				try{
					Object value=field.get(src);
					if(!destMap.equals(srcMap)){
						field=destMap.get(fieldName);
						if(field==null){
							continue;
						}
						field.setAccessible(true);
					}
					field.set(newObj, value);
				}catch(Exception e){
				}
			}
		}catch(Exception e){
		}
		return newObj;
	}

	public static String getObjValues(Object obj){
		// The output is "class@hash values:{", then "name=[value]" lines in HashMap order, then
		// "}". A null obj or an early failure returns the text built so far, which is "" for null.
		StringBuffer sbResult=new StringBuffer();
		try{
			Map<String,Field> map=new HashMap<String, Field>();
			ClassUtil.getAllFields(map, obj.getClass(), true, false, false,null);

			sbResult.append(obj.getClass().getName() + "@" + obj.hashCode() + " values:{\r\n");
			Collection<Field> fields=map.values();
			for(Field field:fields){
				field.setAccessible(true);
				if(Modifier.isStatic(field.getModifiers())){
					continue;
				}
				try{
					Object value=field.get(obj);
					sbResult.append(field.getName() + "=[");
					sbResult.append(value+"]\r\n");
				}catch(Exception e){
				}

			}
			sbResult.append("\r\n}");
		}catch(Exception e){
		}
		return sbResult.toString();
	}
}
