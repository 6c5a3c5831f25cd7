// Stand-in for Firebase's ktx object.
package com.google.firebase.ktx

object Firebase
