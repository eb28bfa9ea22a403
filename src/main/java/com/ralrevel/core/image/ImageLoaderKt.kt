package com.ralrevel.core.image
