/*
 * Captures Enquirydetailinfo as a Gson TypeToken so the type is available for deserialization.
 */
package com.ralrevel.kotlin.modules.enquiry

import com.ralrevel.price.data.Enquirydetailinfo
import com.google.gson.reflect.TypeToken

class EnquirydetailinfoTypeTokenP : TypeToken<Enquirydetailinfo>()
