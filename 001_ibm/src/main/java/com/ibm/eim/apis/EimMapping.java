package com.ibm.eim.apis;

/**
 * The result of a mapping lookup: the target user a source user (or an identifier) maps to.
 */
public interface EimMapping
{
   int getType();

   void setType(int type);

   EimIdentifier getEimIdentifier();

   String getSourceRegistryName();

   void setSourceRegistryName(String name);

   String getSourceGroupRegistryName();

   void setSourceGroupRegistryName(String name);

   String getSourceRegistryUserName();

   void setSourceRegistryUserName(String name);

   String getAdditionalInformation();

   void setAdditionalInformation(String info);

   String getTargetRegistryName();

   void setTargetRegistryName(String name);

   String getTargetGroupRegistryName();

   void setTargetGroupRegistryName(String name);

   String getTargetRegistryUserName();

   void setTargetRegistryUserName(String name);
}
